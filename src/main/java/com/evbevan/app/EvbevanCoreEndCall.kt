/*
 * Sends the contact a call_end signal carrying the call's id and reason. A send failure is
 * swallowed, and local call state is left untouched.
 */
package com.evbevan.app

import com.evbevan.app.call.CallUiState
import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun EvbevanCore.endCall(contact: Contact, state: CallUiState, reason: String) {
    runCatching {
        sendCallSignal(
            contact,
            MessagePayload(
                type = "call_end",
                callId = state.callId,
                callReason = reason,
            ),
        )
    }
}
