package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Send the payload to every device session; a failed send to one session is ignored. */
internal suspend fun mirrorToDeviceSessions(sessions: List<DeviceSession>, payload: MessagePayload) {
    for (d in sessions) {
        // Sends run sequentially in list order, and an empty list sends nothing.
        runCatching { EvbevanCore.sendEphemeral(d.peerId, d.x25519Pub, payload) }
    }
}
