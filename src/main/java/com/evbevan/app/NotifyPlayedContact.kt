package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** Avisa al contacto con un mensaje de control; los errores se ignoran. */
suspend fun notifyPlayedContact(contact: Contact, payload: MessagePayload) {
    // Failures are swallowed, so the caller never learns whether the contact was reached.
    runCatching { EvbevanCore.sendControl(contact.peerId, contact.x25519Pub, payload) }
}
