/*
 * Sends an ephemeral web_revoke message to the web session's peer, dropping any send failure
 * unreported.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSession

suspend fun EvbevanCore.revokeWebSession(session: WebSession) {
    runCatching {
        sendEphemeral(session.peerId, session.x25519Pub, MessagePayload(
            type = "web_revoke",
        ))
    }
}
