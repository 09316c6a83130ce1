/*
 * Serializable record of one news entry; only id and title must be present when decoding.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class NewsItem(
    val id: String,
    val title: String,
    val link: String? = null,
    val summary: String? = null,
    val date: String? = null,
    val img: Boolean = false,
)
