/*
 * Sends the peer a delete control message naming one id.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** Deletes a message for everyone. */
suspend fun deleteMessageForEveryone(peerId: String, c: Contact, id: String) {
    // Send failures are swallowed; callers get no signal.
    runCatching {
        EvbevanCore.sendControl(peerId, c.x25519Pub, MessagePayload(type = "delete", ids = listOf(id)))
    }
}
