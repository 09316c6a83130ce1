package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A story published by a contact or by us. */
@Serializable
data class Story(
    val id: String,
    val peerId: String,
    val kind: String = "image",
    val createdAt: Long,
    val audiusId: String? = null,
    val viewedBy: List<String> = emptyList(),
)
