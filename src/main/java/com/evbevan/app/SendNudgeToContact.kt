package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** "Nudge": an ephemeral buzz to a contact. */
suspend fun EvbevanCore.sendNudge(peerId: String, contact: Contact) {
    runCatching {
        // Failures are dropped silently, so a nudge may never arrive.
        sendEphemeral(peerId, contact.x25519Pub, MessagePayload("nudge"))
    }
}
