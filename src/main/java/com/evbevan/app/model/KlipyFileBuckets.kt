package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class KlipyFileBuckets(
    val hd: KlipyBucket? = null,
    val md: KlipyBucket? = null,
    val sm: KlipyBucket? = null,
    val xs: KlipyBucket? = null
) {
    fun sendAsset(maxBytes: Long): KlipyAsset? {
        // Order sets preference: md first, then hd, sm, xs; absent buckets are skipped, so an
        // empty list yields null.
        val buckets = listOfNotNull(md, hd, sm, xs)
        val assets = buckets.mapNotNull { it.gif }
        // A size of zero or less is unknown and counts as fitting
        return assets.firstOrNull { it.size <= 0 || it.size <= maxBytes }
            ?: assets.firstOrNull()
    }
}
