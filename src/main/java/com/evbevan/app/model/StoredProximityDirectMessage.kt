/*
 * Serializable stored message record; outgoing tells sent from received messages.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class StoredProximityDirectMessage(
    val msgId: Long,
    val ts: Long,
    val text: String,
    val outgoing: Boolean,
)
