package com.evbevan.app.net

/** The server limited the rate of requests. */
class RateLimitedException(message: String) : ApiException(message)
