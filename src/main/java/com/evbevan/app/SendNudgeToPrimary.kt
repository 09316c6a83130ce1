package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

/** Envía al dispositivo principal un `dev_nudge_send` con el peerId a molestar. */
suspend fun EvbevanCore.sendNudge(primary: CompanionPrimary, peerId: String) {
    runCatching {
        // The target peerId travels as the payload text, encrypted to the primary device, not to
        // that peer.
        sendEphemeral(primary.peerId, primary.x25519Pub, MessagePayload("dev_nudge_send", peerId))
    }
}
