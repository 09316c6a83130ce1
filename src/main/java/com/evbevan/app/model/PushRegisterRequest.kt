/*
 * Serializable request body that carries a peer id, timestamp, signature and endpoint.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterRequest(
    val peerId: String,
    val ts: Long,
    val sig: String,
    val endpoint: String,
)
