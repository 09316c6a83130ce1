package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Signed prekey bundle published by a peer.
 */
@Serializable
data class PrekeyBundle(
    val peerId: String,
    val pkId: String,
    val pk: String,
    val ts: Long,
    val sig: String,
)
