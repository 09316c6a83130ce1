/*
 * Answers a dr_hello envelope with a control message back to its sender, using the known contact's
 * X25519 public key.
 */
package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.MessagePayload

// dr_hello reply carrying our ratchet public key. Best-effort.
internal suspend fun sendDrHelloReply(env: Envelope, known: Contact, myPub: ByteArray) {
    // Exceptions from sending are caught and ignored.
    runCatching {
        EvbevanCore.sendControl(
            env.from,
            known.x25519Pub,
            MessagePayload(type = "dr_hello", drEph = B64.enc(myPub)),
        )
    }
}
