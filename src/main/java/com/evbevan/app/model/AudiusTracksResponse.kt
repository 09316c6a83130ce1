/*
 * Serializable track-list wrapper; a missing tracks field decodes as an empty list.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AudiusTracksResponse(
    val tracks: List<AudiusTrack> = emptyList()
)
