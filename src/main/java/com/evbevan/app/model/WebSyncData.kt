package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization decodes a missing convs field as an empty list.
 */
@Serializable
data class WebSyncData(val convs: List<WebConv> = emptyList())
