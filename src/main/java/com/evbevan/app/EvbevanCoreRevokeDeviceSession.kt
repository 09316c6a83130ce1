/*
 * Sends an ephemeral dev_revoke message to the device session's peer; any send failure is caught
 * and dropped unreported.
 */
package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.revokeDeviceSession(session: DeviceSession) {
    runCatching {
        sendEphemeral(session.peerId, session.x25519Pub, MessagePayload(
            type = "dev_revoke",
        ))
    }
}
