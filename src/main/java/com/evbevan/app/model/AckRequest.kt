/*
 * Serializable request carrying a peer id, timestamp, signature string and list of ids.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AckRequest(
    val peerId: String,
    val ts: Long,
    val sig: String,
    val ids: List<String>,
)
