/*
 * Kotlinx-serializable record whose notBefore defaults to null, so input lacking that field still
 * decodes.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class Envelope(
    val id: String,
    val from: String,
    val to: String,
    val sentAt: Long,
    val ephPub: String,
    val nonce: String,
    val ct: String,
    val sig: String,
    val notBefore: Long? = null
)
