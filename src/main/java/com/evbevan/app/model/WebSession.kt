package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A browser linked to this identity. */
@Serializable
data class WebSession(
    val pairId: String,
    val peerId: String,
    val x25519Pub: String,
    val linkedAt: Long,
    val machineName: String = "",
    val origin: String = "",
)
