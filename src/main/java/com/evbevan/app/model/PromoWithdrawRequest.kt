/*
 * Serializable withdrawal request bundling peer id, timestamp, signature and destination address.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoWithdrawRequest(
    val peerId: String,
    val ts: Long,
    val sig: String,
    val address: String,
)
