/*
 * Sends a dev_call_reject ephemeral message for the call to the companion primary, and drops any
 * send failure silently.
 */
package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

/** Reject an incoming companion call. */
suspend fun rejectCompanionCall(primary: CompanionPrimary, info: EvbevanCore.CompanionCallInfo) {
    runCatching {
        EvbevanCore.sendEphemeral(primary.peerId, primary.x25519Pub,
            MessagePayload(type = "dev_call_reject", callId = info.callId))
    }
}
