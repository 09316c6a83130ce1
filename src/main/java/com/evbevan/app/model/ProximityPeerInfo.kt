package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either is missing.
 */
@Serializable
data class ProximityPeerInfo(
    /** Base64-encoded public key */
    val xPubB64: String,
    /** Human-readable display name of the peer. */
    val name: String,
)
