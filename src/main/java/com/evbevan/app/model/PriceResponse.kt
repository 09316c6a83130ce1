/*
 * Serializable price snapshot in which every field has a default, so absent keys decode as zero or
 * empty.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceResponse(
    val eur: Double = 0.0,
    val usd: Double = 0.0,
    val cny: Double = 0.0,
    val updated: Long = 0L,
    val coins: Map<String, PriceQuote> = emptyMap()
)
