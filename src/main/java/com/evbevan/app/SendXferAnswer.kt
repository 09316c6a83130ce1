package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

// P2P transfer setup: send the answer SDP to the contact as 'p2p_answer'.
// Failures are swallowed.
suspend fun EvbevanCore.sendXferAnswer(contact: Contact, xferId: String, answerSdp: String) {
    // runCatching discards any exception from the send, so the caller never learns whether the
    // answer went out.
    runCatching {
        EvbevanCore.sendXferSignal(contact, MessagePayload(
            type = "p2p_answer",
            xferId = xferId,
            sdp     = answerSdp,
        ))
    }
}
