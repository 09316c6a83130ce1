/*
 * Serializable withdrawal reply: status is required, while id and sats become null when omitted.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoWithdrawResponse(
    val status: String,
    val id: String? = null,
    val sats: Long? = null,
)
