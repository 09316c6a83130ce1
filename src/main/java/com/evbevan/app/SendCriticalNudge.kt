/*
 * Fires a one-off critical nudge to the contact's X25519 key through EvbevanCore.sendEphemeral,
 * swallowing any failure so callers never see an error.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun sendCriticalNudge(peerId: String, contact: Contact) {
    try {
        EvbevanCore.sendEphemeral(
            peerId = peerId,
            toX25519Pub = contact.x25519Pub,
            payload = com.evbevan.app.model.MessagePayload(type = "nudge", kind = "critical"),
        )
    } catch (ignored: Throwable) {
        // ephemeral nudge: silent
    }
}
