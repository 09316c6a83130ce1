package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/**
 * Pins a message with the contact: sends a control message of type "pin".
 * Send errors are ignored.
 */
suspend fun pinMessage(c: Contact, msgId: String, preview: String, ttlMs: Long) {
    runCatching {
        // Failures are swallowed by runCatching, so the caller never learns whether the pin was
        // delivered.
        EvbevanCore.sendControl(c.peerId, c.x25519Pub, MessagePayload(type = "pin", text = preview, ids = listOf(msgId), ttlMs = ttlMs))
    }
}
