/*
 * Sends the contact a "presence_req" ephemeral message addressed to its X25519 key, and drops any
 * exception from the send.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun probePresenceQuietly(peerId: String, contact: Contact) {
    runCatching { EvbevanCore.sendEphemeral(peerId, contact.x25519Pub, MessagePayload(type = "presence_req")) }
}
