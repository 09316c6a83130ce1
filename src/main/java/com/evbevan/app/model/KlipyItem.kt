package com.evbevan.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KLIPY GIF item.
 */
@Serializable
data class KlipyItem(
    val id: Long,
    val slug: String = "",
    val title: String = "",
    val file: KlipyFileBuckets,
    val tags: List<String> = emptyList(),
    val type: String = "gif",
    @SerialName("blur_preview")
    val blurPreview: String? = null
)
