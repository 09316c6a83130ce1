package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** One member of a group. */
@Serializable
data class GroupMember(
    val peerId: String,
    val name: String,
    val x25519Pub: String,
    val ed25519Pub: String,
    val viaLink: Boolean = false,
)
