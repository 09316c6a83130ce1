package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import org.webrtc.IceCandidate

/** Envía un candidato ICE al contacto por la señalización de la llamada. */
internal suspend fun EvbevanCore.sendCallIce(c: Contact, callId: String, cand: IceCandidate) {
    // Failures are silently dropped, so a lost candidate is not reported to the caller.
    runCatching {
        sendCallSignal(c, MessagePayload(
            type = "call_ice", call_id = callId,
            ice_candidate = cand.sdp, ice_sdp_mid = cand.sdpMid, ice_sdp_m_line = cand.sdpMLineIndex
        ))
    }
}
