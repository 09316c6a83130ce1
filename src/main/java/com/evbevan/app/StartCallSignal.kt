/*
 * Sends a "call_offer" with the call ID and SDP to a contact. callVideo is true for video and null
 * otherwise, and errors are swallowed.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

suspend fun startCallSignal(contact: Contact, callId: String, sdp: String, wantVideo: Boolean) {
    runCatching {
        EvbevanCore.sendCallSignal(contact, MessagePayload(
            type = "call_offer", callId = callId, sdp = sdp,
            callVideo = wantVideo.takeIf { it }))
    }
}
