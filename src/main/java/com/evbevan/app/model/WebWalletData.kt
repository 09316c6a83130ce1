package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Value of the web wallet.
 */
@Serializable
data class WebWalletData(
    val fiat: String,                              // fiat currency
    val total: Double,                             // summed total
    val partial: Boolean = false,
    val coins: List<WebWalletCoin> = emptyList(),
    val at: Long = 0,                              // timestamp
)
