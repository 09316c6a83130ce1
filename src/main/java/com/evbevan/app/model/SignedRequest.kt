/*
 * Serializable request body that pairs a peer id and timestamp with a signature.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SignedRequest(
    val peerId: String,
    val ts: Long,
    val sig: String,
)
