package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** Our half of a Double-Ratchet hello that the peer has not answered yet. */
@Serializable
data class DrPending(
    val priv: String,
    val pub: String,
    val ts: Long = 0L,
)
