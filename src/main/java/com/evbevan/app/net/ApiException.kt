package com.evbevan.app.net

/** Error de la API. Base de las fallas más específicas. */
open class ApiException(message: String) : Exception(message)
