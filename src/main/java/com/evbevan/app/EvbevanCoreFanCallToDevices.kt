package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Fan-out de la solicitud de llamada (cifrada por sesión de cada dispositivo) a
 *  todos los dispositivos de la sesión. Best-effort: un dispositivo que falla no
 *  detiene el envío al resto. */
internal suspend fun fanCallToDevices(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Each send is isolated so one device's error never stops the rest. An empty list sends
    // nothing.
    sessions.forEach { target ->
        runCatching { EvbevanCore.sendEphemeral(target.peerId, target.x25519Pub, payload) }
    }
}
