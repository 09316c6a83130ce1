/*
 * Carries one promo withdrawal record as a serializable data class.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * A missing txid field deserializes to null through its default.
 */
@Serializable
data class PromoWithdrawalItem(
    val id: String,
    val addr: String,
    val sats: Long,
    val points: Int,
    val ts: Long,
    val status: String,
    val txid: String? = null,
)
