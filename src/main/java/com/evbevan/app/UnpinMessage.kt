package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/**
 * Tells [c] that the pin for [msgId] has been removed. Best-effort: a failed control
 * send is ignored.
 */
internal suspend fun unpinMessage(c: Contact, msgId: String) {
    // Any exception is swallowed, so a failed send never reaches the caller.
    runCatching {
        EvbevanCore.sendControl(c.peerId, c.x25519Pub, MessagePayload(type = "unpin", ids = listOf(msgId)))
    }
}
