package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/**
 * Tells each linked device with an ephemeral call-ended signal.
 */
suspend fun notifyDevicesCallOver(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Every session gets the same payload object, and an empty list sends nothing.
    for (s in sessions) {
        runCatching {
            // A failure with one session does not stop the sending to the others.
            EvbevanCore.sendEphemeral(s.peerId, s.x25519Pub, payload)
        }
    }
}
