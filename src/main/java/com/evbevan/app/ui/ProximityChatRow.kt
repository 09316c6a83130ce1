package com.evbevan.app.ui

import com.evbevan.app.model.StoredProximityDirectMessage

/** Fila de la bandeja del chat de proximidad: un peer con (alguna vez) charla. */
internal data class ProximityChatRow(
    val peerKey: String,
    val name: String,
    val xPubB64: String,
    val last: StoredProximityDirectMessage?,
    val nearby: Boolean
)
