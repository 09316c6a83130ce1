/*
 * Serializable holder for a fetched page's title and HTML body.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class FetchResponse(
    val title: String = "",
    val html: String = ""
)
