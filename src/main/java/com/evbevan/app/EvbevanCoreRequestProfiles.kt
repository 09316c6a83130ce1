/*
 * Sends each target contact a profile_request carrying the avatar hash currently held for it.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.requestProfiles(targets: List<Contact>) {
    targets.forEach { contact ->
        val payload = MessagePayload(
            type = "profile_request",
            avatarHash = contact.avatarHash,
        )
        // Each send is caught on its own, so one failing contact does not stop the rest.
        runCatching {
            sendControl(contact.peerId, contact.x25519Pub, payload)
        }
    }
}
