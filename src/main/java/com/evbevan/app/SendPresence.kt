package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

// Sends a presence message to the contact. Best-effort.
internal suspend fun sendPresence(known: Contact) {
    // Any send failure is caught and discarded without retry.
    runCatching {
        EvbevanCore.sendEphemeral(
            known.peerId,
            known.x25519Pub,
            MessagePayload(type = "presence"),
        )
    }
}
