/*
 * Groups up to one asset per media format, each of them optional.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class KlipyBucket(
    val gif: KlipyAsset? = null,
    val webp: KlipyAsset? = null,
    val jpg: KlipyAsset? = null,
    val mp4: KlipyAsset? = null,
    val webm: KlipyAsset? = null,
    val png: KlipyAsset? = null,
)
