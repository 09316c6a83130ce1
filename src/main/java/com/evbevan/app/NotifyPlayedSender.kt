package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

/** Avisa al remitente con un mensaje de control; los errores se ignoran. */
suspend fun notifyPlayedSender(sender: GroupMember, payload: MessagePayload) {
    // Failures are swallowed, so the caller never learns whether the sender was reached.
    runCatching { EvbevanCore.sendControl(sender.peerId, sender.x25519Pub, payload) }
}
