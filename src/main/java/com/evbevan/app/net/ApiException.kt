package com.evbevan.app.net

/** An API error. The base of the more specific failures. */
open class ApiException(message: String) : Exception(message)
