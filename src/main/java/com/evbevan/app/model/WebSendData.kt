package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A text that a web client or a companion asks this phone to send to [to]; [tmp] is its pending entry there. */
@Serializable
data class WebSendData(val to: String, val text: String, val tmp: String? = null)
