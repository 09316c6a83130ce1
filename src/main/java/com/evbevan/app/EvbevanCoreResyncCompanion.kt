/*
 * Asks the primary device for a companion resync by sending an ephemeral dev_sync_req message,
 * ignoring send failures.
 */
package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.resyncCompanion(primary: CompanionPrimary) {
    runCatching {
        sendEphemeral(primary.peerId, primary.x25519Pub, MessagePayload(
            type = "dev_sync_req",
        ))
    }
}
