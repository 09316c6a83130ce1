package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * The primary device's identity and public keys, as cached on a companion device.
 */
@Serializable
data class CompanionPrimary(
    val peerId: String,
    val name: String,
    val x25519Pub: String,
    val ed25519Pub: String,
)
