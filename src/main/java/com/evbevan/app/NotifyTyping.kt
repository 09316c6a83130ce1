package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/**
 * "typing…": sent as an ephemeral signal to the given peerId, encrypted with the
 * contact's key. Errors are ignored.
 */
suspend fun notifyTyping(peerId: String, contact: Contact, kind: String) {
    // The target is the passed peerId, but the encryption key always comes from the contact, so
    // both must match.
    runCatching {
        EvbevanCore.sendEphemeral(
            peerId,
            contact.x25519Pub,
            MessagePayload(type = "typing", kind = kind),
        )
    }
}
