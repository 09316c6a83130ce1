/*
 * Sends an ephemeral "nudge" payload of kind "calling" to a peer using the contact's x25519Pub,
 * and swallows any failure.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

suspend fun sendCallingNudge(peerId: String, contact: Contact) {
    runCatching {
        EvbevanCore.sendEphemeral(peerId, contact.x25519Pub, MessagePayload(
            type = "nudge", kind = "calling"))
    }
}
