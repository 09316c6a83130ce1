package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSession

/**
 * Tells the linked sessions about the wipe: "web_wiped" to the web sessions and "dev_wiped"
 * to the device ones. Fire-and-forget: a failed send does not stop the others.
 */
suspend fun notifyWipeToLinkedSessions(webSess: List<WebSession>, devSess: List<DeviceSession>) {
    // Web sessions are notified first, and each send has its own runCatching.
    for (s in webSess) {
        runCatching {
            EvbevanCore.sendEphemeral(s.peerId, s.x25519Pub, MessagePayload(type = "web_wiped"))
        }
    }
    // This loop still runs even when every web send failed.
    for (s in devSess) {
        runCatching {
            EvbevanCore.sendEphemeral(s.peerId, s.x25519Pub, MessagePayload(type = "dev_wiped"))
        }
    }
}
