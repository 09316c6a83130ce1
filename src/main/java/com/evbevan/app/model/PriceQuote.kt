package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Price quote per currency. A field missing from the input decodes as 0.0.
 */
@Serializable
data class PriceQuote(
    val eur: Double = 0.0,
    val usd: Double = 0.0,
    val cny: Double = 0.0,
)
