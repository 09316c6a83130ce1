package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** One file of a Klipy item; a size of zero or less is unknown. */
@Serializable
data class KlipyAsset(
    val url: String,
    val width: Int = 0,
    val height: Int = 0,
    val size: Long = 0,
)
