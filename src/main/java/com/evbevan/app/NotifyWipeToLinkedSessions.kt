package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSession

/**
 * Avisa del borrado a las sesiones vinculadas: "web_wiped" a las sesiones web y "dev_wiped"
 * a las de dispositivo. Fire-and-forget: un envío fallido no detiene los demás.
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
