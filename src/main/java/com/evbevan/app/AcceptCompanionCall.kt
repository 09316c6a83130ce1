package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

/** Tells the primary device that this companion accepts the call. */
suspend fun EvbevanCore.acceptCompanionCall(primary: CompanionPrimary, call: EvbevanCore.CompanionCallInfo) {
            // Send failures are ignored, so the caller gets no signal that the accept was not
            // delivered.
            runCatching { sendEphemeral(primary.peerId, primary.x25519Pub, MessagePayload(type = "dev_call_accept", callId = call.callId)) }
}
