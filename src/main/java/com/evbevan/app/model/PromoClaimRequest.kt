/*
 * Serializable promo claim payload with no defaults, so decoding needs every field present.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoClaimRequest(
    val peerId: String,
    val ts: Long,
    val sig: String,
    val action: String
)
