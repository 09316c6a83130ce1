/*
 * Builds a call_end payload with reason busy and sends it to the contact as a call signal.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

// Best-effort: tell the caller we're busy.
internal suspend fun sendBusyCallEnd(c: Contact, callId: String) {
    // Any exception from the send is captured and discarded.
    runCatching {
        EvbevanCore.sendCallSignal(c, MessagePayload(type = "call_end", callId = callId, callReason = "busy"))
    }
}
