package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * A story published by a contact or by us. Its id is the node's id of the encrypted photo or
 * video, which [host] holds and [key] and [nonce] open; it lasts 24 hours from [createdAt].
 */
@Serializable
data class Story(
    val id: String,
    val peerId: String,
    val kind: String = "image",
    val createdAt: Long,
    val audiusId: String? = null,
    val viewedBy: List<String> = emptyList(),
    val host: String? = null,
    val key: String? = null,
    val nonce: String? = null,
    val caption: String? = null,
    val audiusTitle: String? = null,
    val audiusArtist: String? = null,
    // A contact's story we have seen; on ours, who reacted with what.
    val viewed: Boolean = false,
    val reactions: Map<String, String> = emptyMap(),
)
