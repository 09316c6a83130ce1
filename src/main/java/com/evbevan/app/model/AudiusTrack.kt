/*
 * Serializable track record; a missing artist decodes as "?" and a missing durS as null.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AudiusTrack(
    val id: String,
    val title: String,
    val artist: String = "?",
    val durS: Int? = null
)
