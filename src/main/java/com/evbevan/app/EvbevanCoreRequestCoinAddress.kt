/*
 * Sends a caller-built control payload to the contact's X25519 key and drops any send failure
 * unreported.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.requestCoinAddress(
    peerId: String,
    contact: Contact,
    payload: MessagePayload,
) {
    runCatching {
        sendControl(peerId, contact.x25519Pub, payload)
    }
}
