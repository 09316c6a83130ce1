package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Fan-out of the call request (encrypted per device session) to
 *  all devices of the session. Best-effort: a device that fails does not
 *  stop the sending to the rest. */
internal suspend fun fanCallToDevices(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Each send is isolated so one device's error never stops the rest. An empty list sends
    // nothing.
    sessions.forEach { target ->
        runCatching { EvbevanCore.sendEphemeral(target.peerId, target.x25519Pub, payload) }
    }
}
