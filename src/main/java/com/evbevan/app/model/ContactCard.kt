/*
 * Serializable record of a peer's id, name, two public keys, rendezvous entries and optional
 * direct hint.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Input may omit the defaulted fields when decoding.
 */
@Serializable
data class ContactCard(
    val peerId: String,
    val name: String,
    val x25519Pub: String,
    val ed25519Pub: String,
    val rendezvous: List<String> = emptyList(),
    val directHint: String? = null,
)
