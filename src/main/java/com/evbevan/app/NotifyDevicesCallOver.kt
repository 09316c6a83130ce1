package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/**
 * Avisa a cada dispositivo vinculado con una señal efímera de fin de llamada.
 */
suspend fun notifyDevicesCallOver(sessions: List<DeviceSession>, payload: MessagePayload) {
    // Every session gets the same payload object, and an empty list sends nothing.
    for (s in sessions) {
        runCatching {
            // Un fallo con una sesión no corta el envío a las demás.
            EvbevanCore.sendEphemeral(s.peerId, s.x25519Pub, payload)
        }
    }
}
