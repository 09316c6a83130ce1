package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

/** Tells the sender with a control message; errors are ignored. */
suspend fun notifyPlayedSender(sender: GroupMember, payload: MessagePayload) {
    // Failures are swallowed, so the caller never learns whether the sender was reached.
    runCatching { EvbevanCore.sendControl(sender.peerId, sender.x25519Pub, payload) }
}
