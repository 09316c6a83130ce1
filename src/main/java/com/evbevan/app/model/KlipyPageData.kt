package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** One page of a Klipy listing, as the node passes it on. */
@Serializable
data class KlipyPageData(
    val data: List<KlipyItem> = emptyList(),
    val hasNext: Boolean = false,
)
