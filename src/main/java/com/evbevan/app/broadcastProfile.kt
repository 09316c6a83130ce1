/*
 * Sends payload p to each contact in order; a failed send is ignored and the loop continues.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun broadcastProfile(targets: List<Contact>, p: MessagePayload) {
    for (c in targets) runCatching { EvbevanCore.sendControl(c.peerId, c.x25519Pub, p) }
}
