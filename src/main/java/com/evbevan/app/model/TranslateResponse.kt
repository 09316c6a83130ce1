/*
 * Serializable translation result whose fields fall back to an empty list and null when absent on
 * decoding.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslateResponse(
    val translations: List<String> = emptyList(),
    val detected: String? = null
)
