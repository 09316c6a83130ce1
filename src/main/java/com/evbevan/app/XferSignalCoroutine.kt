package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import org.webrtc.IceCandidate

/**
 * Each ICE candidate is relayed as a "p2p_ice" signal tagged with xferId; send errors are dropped.
 */
private suspend fun xferSignalCoroutine(contact: Contact, xferId: String, c: IceCandidate) {
    runCatching {
        EvbevanCore.sendXferSignal(
            contact,
            MessagePayload(
                kind = "p2p_ice", xferId = xferId,
                candidate = c.sdp, sdpMid = c.sdpMid, sdpMLineIndex = c.sdpMLineIndex,
            ),
        )
    }
}
