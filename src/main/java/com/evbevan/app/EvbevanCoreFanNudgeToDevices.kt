package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Fan-out de un evento (cifrado por sesión de cada dispositivo) a todos los
 *  dispositivos de la sesión. Best-effort: si uno falla se lo saltea
 *  y sigue con el siguiente. */
internal suspend fun fanNudgeToDevices(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Failures are swallowed per device, so callers never learn which sends failed.
    sessions.forEach { target ->
        runCatching { EvbevanCore.sendEphemeral(target.peerId, target.x25519Pub, payload) }
    }
}
