/*
 * Serializable key record; pkId and pk are required, while the timestamps default to 0.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PeerPrekey(
    val pkId: String,
    val pk: String,
    val ts: Long = 0,
    val fetchedAt: Long = 0,
)
