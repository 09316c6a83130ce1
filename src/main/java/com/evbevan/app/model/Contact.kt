/*
 * Holds one peer's record as an immutable value: identity, two public keys as strings,
 * reachability hints and per-contact flags.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only the first four fields are required; any missing later field takes its
 * default.
 */
@Serializable
data class Contact(
    val peerId: String,
    val name: String,
    val x25519Pub: String,
    val ed25519Pub: String,
    val rendezvous: List<String> = emptyList(),
    val directHint: String? = null,
    val verified: Boolean = false,
    val muted: Boolean = false,
    val blocked: Boolean = false,
    val archived: Boolean = false,
    val avatar: String? = null,
    val avatarHash: String? = null,
    val lastSeen: Long? = null,
    val appVersion: String? = null,
    val caps: List<String> = emptyList(),
)
