/*
 * Describes a group as an immutable value that kotlinx.serialization can encode and decode.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input and then take their defaults.
 */
@Serializable
data class Group(
    val id: String,
    val name: String,
    val admin: String,
    val admins: List<String> = emptyList(),
    val members: List<GroupMember> = emptyList(),
    val avatar: String? = null,
    val createdAt: Long = 0L,
    val muted: Boolean = false,
    val invites: Map<String, Long> = emptyMap(),
)
