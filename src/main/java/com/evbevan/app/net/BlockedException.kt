package com.evbevan.app.net

/** The server blocked the request. */
class BlockedException(message: String) : ApiException(message)
