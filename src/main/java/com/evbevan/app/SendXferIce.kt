/*
 * Relays one ICE candidate to a contact as a p2p_ice signal tagged with the transfer id; any send
 * error is ignored.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import org.webrtc.IceCandidate

internal suspend fun sendXferIce(contact: Contact, xferId: String, c: IceCandidate) {
    runCatching {
        EvbevanCore.sendXferSignal(
            contact,
            MessagePayload(
                type = "p2p_ice", xferId = xferId,
                iceCandidate = c.sdp, iceSdpMid = c.sdpMid, iceSdpMLineIndex = c.sdpMLineIndex,
            ),
        )
    }
}
