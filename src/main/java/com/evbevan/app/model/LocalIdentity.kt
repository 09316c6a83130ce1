package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** This device's identity: the X25519 key pair for encryption and the Ed25519 pair for signing. */
@Serializable
data class LocalIdentity(
    val peerId: String,
    val xPriv: String,
    val xPub: String,
    val edPriv: String,
    val edPub: String,
)
