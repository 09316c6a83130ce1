/*
 * Serializable record pairing a peer id with two key strings, a timestamp and a signature.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class Announce(
    val peerId: String,
    val x25519Pub: String,
    val ed25519Pub: String,
    val ts: Long,
    val sig: String,
)
