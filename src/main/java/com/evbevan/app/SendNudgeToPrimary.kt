package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

/** Sends the primary device a `dev_nudge_send` with the peerId to nudge. */
suspend fun EvbevanCore.sendNudge(primary: CompanionPrimary, peerId: String) {
    runCatching {
        // The target peerId travels as the payload text, encrypted to the primary device, not to
        // that peer.
        sendEphemeral(primary.peerId, primary.x25519Pub, MessagePayload("dev_nudge_send", peerId))
    }
}
