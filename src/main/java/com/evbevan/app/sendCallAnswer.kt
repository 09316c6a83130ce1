/*
 * Sends a call_answer signal with the call id and answer SDP to the contact, and ignores any
 * failure.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.sendCallAnswer(known: Contact, callId: String, answerSdp: String) {
    try {
        sendCallSignal(known, MessagePayload(
            "call_answer",
            callId = callId,
            sdp = answerSdp
        ))
    } catch (_: Throwable) {}
}
