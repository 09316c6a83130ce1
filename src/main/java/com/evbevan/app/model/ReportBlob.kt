package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Contents of a report: the reason (and optionally the reported name) plus
 * snapshots of the reported conversation's messages.
 */
@Serializable
data class ReportBlob(
    val reason: String,
    val reportedName: String? = null,
    /** Whether the reported conversation is a group. */
    val group: Boolean = false,
    val messages: List<ReportMsg> = emptyList(),
)
