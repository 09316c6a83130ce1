package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Persisted copy of a received proximity message.
 */
@Serializable
data class StoredProximityMessage(
    val msgId: Long,
    val ts: Long,
    val senderPubB64: String,
    val senderXPubB64: String,
    val senderName: String,
    val text: String
)
