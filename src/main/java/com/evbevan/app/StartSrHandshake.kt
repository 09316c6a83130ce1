package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/**
 * Sends an `sr_hello` control message carrying [pub] to [peerId]; failures are ignored.
 */
internal suspend fun startSrHandshake(peerId: String, c: Contact, pub: ByteArray) {
    // runCatching also swallows encoding errors, so the caller never learns whether the hello
    // left.
    runCatching {
        // The public key travels base64-encoded in the srEph field.
        val hs = MessagePayload(type = "sr_hello", srEph = B64.enc(pub))
        EvbevanCore.sendControl(peerId, c.x25519Pub, hs)
    }
}
