/*
 * Serializable news payload; the defaults let decoding succeed when updated, source or items are
 * missing.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class NewsResponse(
    val updated: Long = 0L,
    val source: String? = null,
    val items: List<NewsItem> = emptyList()
)
