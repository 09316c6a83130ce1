package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate

/** Sends an ICE candidate to the contact over the call signalling. */
internal fun EvbevanCore.sendCallIce(c: Contact, callId: String, cand: IceCandidate) {
    // Failures are silently dropped, so a lost candidate is not reported to the caller.
    scope.launch { runCatching {
        sendCallSignal(c, MessagePayload(
            type = "call_ice", callId = callId,
            iceCandidate = cand.sdp, iceSdpMid = cand.sdpMid, iceSdpMLineIndex = cand.sdpMLineIndex
        ))
    } }
}
