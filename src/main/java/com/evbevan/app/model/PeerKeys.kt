/*
 * Serializable public keys for one peer; no field has a default, so decoding fails if any is
 * missing.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PeerKeys(
    val peerId: String,
    val x25519Pub: String,
    val ed25519Pub: String
)
