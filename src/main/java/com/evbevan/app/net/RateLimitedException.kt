package com.evbevan.app.net

/** El servidor limitó la frecuencia de pedidos. */
class RateLimitedException(message: String) : ApiException(message)
