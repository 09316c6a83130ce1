/*
 * Serializable promo status holding point counts, caps and withdrawal history.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * The last three fields, if missing, decode to 250, false and an empty list.
 */
@Serializable
data class PromoStatusResponse(
    val points: Int,
    val pointsToday: Int,
    val dailyCapPoints: Int,
    val minWithdrawPoints: Int,
    val maxWithdrawPerDayPoints: Int = 250,
    val withdrawnToday: Boolean = false,
    val withdrawals: List<PromoWithdrawalItem> = emptyList()
)
