/*
 * Serializable promo claim result; a reason missing from the input decodes to null.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoClaimResponse(
    val accepted: Boolean,
    val points: Int,
    val reason: String? = null
)
