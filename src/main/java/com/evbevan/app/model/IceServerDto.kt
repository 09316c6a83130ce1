package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A STUN or TURN server as the node's /turncreds hands it out. */
@Serializable
data class IceServerDto(
    val urls: List<String> = emptyList(),
    val username: String? = null,
    val credential: String? = null,
)
