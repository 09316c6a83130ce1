package com.evbevan.app.net

/** El servidor bloqueó la solicitud. */
class BlockedException(message: String) : ApiException(message)
