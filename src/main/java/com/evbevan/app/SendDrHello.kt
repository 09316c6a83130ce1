package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/** Sends a dr_hello control message carrying our public key. */
internal suspend fun sendDrHello(peerId: String, contact: Contact, pub: ByteArray) {
    // Any failure is swallowed; callers never learn whether the hello was sent.
    runCatching {
        val p = MessagePayload(
            type = "dr_hello",
            drEph = B64.enc(pub),
        )
        EvbevanCore.sendControl(peerId, contact.x25519Pub, p)
    }
}
