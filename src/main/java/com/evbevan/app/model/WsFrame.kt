/*
 * Holds a serializable frame made of a type string and an optional envelope that defaults to null.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class WsFrame(
    val type: String,
    val envelope: Envelope? = null,
)
