/*
 * Serializable holder of ICE server entries and a ttl; missing fields default to an empty list and
 * 3600.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TurnResponse(
    val iceServers: List<IceServerDto> = emptyList(),
    val ttl: Long = 3600,
)
