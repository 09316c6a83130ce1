/*
 * Serializable contact record holding a peer ID, a name and two key strings; avatar defaults to
 * null, and blocked and muted default to false.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class DevContact(
    val peerId: String,
    val name: String,
    val x25519Pub: String,
    val ed25519Pub: String,
    val avatar: String? = null,
    val blocked: Boolean = false,
    val muted: Boolean = false,
)
