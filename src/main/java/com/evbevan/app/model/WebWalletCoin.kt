package com.evbevan.app.model

import kotlinx.serialization.Serializable

// ── Coin model ───────────────────────────────────────────────────────────────
@Serializable
data class WebWalletCoin(
    val symbol: String,
    val name: String,
    val badge: String,
    val decimals: Int,
    val balance: String? = null,
    val fiat: Double? = null,
    val address: String? = null,
)
