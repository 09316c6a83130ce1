/*
 * Sends the same signal as sendBusyCallEnd: a call_end payload with reason busy, passed to
 * sendCallSignal.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

// Best-effort: tell the caller we're busy.
internal suspend fun sendBusyCallEndSecond(c: Contact, callId: String) {
    // Send errors are captured and discarded.
    runCatching {
        EvbevanCore.sendCallSignal(c, MessagePayload(type = "call_end", callId = callId, callReason = "busy"))
    }
}
