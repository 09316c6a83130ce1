/*
 * Serializable bundle of contacts and stories; either list decodes as empty when missing.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class DevExtraData(
    val contacts: List<DevContact> = emptyList(),
    val stories: List<Story> = emptyList(),
)
