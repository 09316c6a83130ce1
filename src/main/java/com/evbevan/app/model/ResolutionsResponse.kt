/*
 * Wraps a serializable list of resolution items; a missing list decodes as empty.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class ResolutionsResponse(
    val items: List<ResolutionItem> = emptyList(),
)
