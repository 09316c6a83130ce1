/*
 * Serializable body that holds a single error string.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val error: String)
