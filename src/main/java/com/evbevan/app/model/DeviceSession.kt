package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** Another phone linked to this identity as a companion. */
@Serializable
data class DeviceSession(
    val peerId: String,
    val x25519Pub: String,
    val linkedAt: Long = 0L,
)
