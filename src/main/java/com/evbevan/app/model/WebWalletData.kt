package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Valor de la wallet web.
 */
@Serializable
data class WebWalletData(
    val fiat: String,                              // moneda fiat
    val total: Double,                             // total consolidado
    val partial: Boolean = false,
    val coins: List<WebWalletCoin> = emptyList(),
    val at: Long = 0,                              // marca de tiempo
)
