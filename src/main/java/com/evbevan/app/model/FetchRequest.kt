/*
 * Kotlinx-serializable holder for one url string, which decoding requires because it has no
 * default.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class FetchRequest(
    val url: String,
)
