/*
 * Serializable pin record; only preview may be omitted when decoding.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PinnedInfo(
    val msgId: String,
    val expireAt: Long,
    val by: String,
    val preview: String = "",
)
