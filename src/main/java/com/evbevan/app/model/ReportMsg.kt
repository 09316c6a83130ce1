package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** One message snapshot inside a [ReportBlob]. */
@Serializable
data class ReportMsg(
    val t: String,
    val out: Boolean,
    val at: Long,
    val kind: String? = null,
    val name: String? = null,
)
