package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Own prekey, keeping the private key next to the public one, plus the
 * previous prekey's id and private key.
 */
@Serializable
data class MyPrekey(
    val id: String,
    val priv: String,
    val pub: String,
    val ts: Long = 0,
    val sig: String = "",
    val prevId: String = "",
    val prevPriv: String = "",
)
