package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Fan-out of an event (encrypted per device session) to all
 *  devices of the session. Best-effort: if one fails it is skipped
 *  and the next one follows. */
internal suspend fun fanNudgeToDevices(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Failures are swallowed per device, so callers never learn which sends failed.
    sessions.forEach { target ->
        runCatching { EvbevanCore.sendEphemeral(target.peerId, target.x25519Pub, payload) }
    }
}
