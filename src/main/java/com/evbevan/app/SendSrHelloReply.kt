/*
 * Replies to an sr_hello by sending myPub, Base64-encoded, back to the envelope's sender over a
 * control message; any send failure is swallowed.
 */
package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.MessagePayload

internal suspend fun sendSrHelloReply(envelope: Envelope, contact: Contact, myPub: ByteArray) {
    runCatching {
        EvbevanCore.sendControl(
            envelope.from, contact.x25519Pub,
            MessagePayload(type = "sr_hello", srEph = B64.enc(myPub)),
        )
    }
}
