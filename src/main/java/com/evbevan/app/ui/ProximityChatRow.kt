package com.evbevan.app.ui

import com.evbevan.app.model.StoredProximityDirectMessage

/** Row of the proximity chat inbox: a peer with whom there is (or once was) a chat. */
internal data class ProximityChatRow(
    val peerKey: String,
    val name: String,
    val xPubB64: String,
    val last: StoredProximityDirectMessage?,
    val nearby: Boolean
)
