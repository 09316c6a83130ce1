/*
 * Serializable card; v, name and secret may be absent when decoded, and then take their defaults.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class WebLinkCard(
    val v: Int = 1,
    val peerId: String,
    val name: String = "",
    val x25519Pub: String,
    val ed25519Pub: String,
    val secret: String = ""
)
