/*
 * Plain serializable data holder with five required string fields and eight optional nullable
 * ones.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Decoding fails if any required field is missing; absent optional fields decode as null.
 */
@Serializable
data class WebVoiceData(
    val conv: String,
    val fileId: String,
    val key: String,
    val nonce: String,
    val host: String,
    val name: String? = null,
    val mime: String? = null,
    val size: Long? = null,
    val durMs: Long? = null,
    val tmp: String? = null,
    val kind: String? = null,
    val thumb: String? = null,
)
