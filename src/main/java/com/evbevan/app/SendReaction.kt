package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** A reaction to a message, through the control flow. */
suspend fun EvbevanCore.sendReaction(contact: Contact, payload: MessagePayload) {
    // Errors are swallowed, so the caller cannot tell if the reaction was sent.
    runCatching { sendControl(contact.peerId, contact.x25519Pub, payload) }
}
