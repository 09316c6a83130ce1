package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** Tells the contact with a control message; errors are ignored. */
suspend fun notifyPlayedContact(contact: Contact, payload: MessagePayload) {
    // Failures are swallowed, so the caller never learns whether the contact was reached.
    runCatching { EvbevanCore.sendControl(contact.peerId, contact.x25519Pub, payload) }
}
