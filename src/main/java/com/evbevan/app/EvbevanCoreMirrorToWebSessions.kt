package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSession

/**
 * Send the payload to every web session; a failed send to one session is
 * ignored.
 */
internal suspend fun mirrorToWebSessions(sessions: List<WebSession>, payload: MessagePayload) {
    for (w in sessions) {
        // Sends run sequentially in list order, and an empty list sends nothing.
        runCatching { EvbevanCore.sendEphemeral(w.peerId, w.x25519Pub, payload) }
    }
}
