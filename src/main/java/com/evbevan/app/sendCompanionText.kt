/*
 * Sends text to the linked device as an ephemeral "dev_send" payload and reports failure through
 * lastError.
 */
package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSendData

/** Text to the linked device through a `"dev_send"` payload. */
internal suspend fun EvbevanCore.sendCompanionText(primary: CompanionPrimary, conv: String, text: String, tmp: String) {
    // Exceptions become false, so a throw and a refused send both set the same error.
    val ok = try {
        val payload = MessagePayload(
            type = "dev_send",
            webData = json.encodeToString(WebSendData(to = conv, text = text, tmp = tmp)),
        )
        sendEphemeral(primary.peerId, primary.x25519Pub, payload)
    } catch (_: Throwable) {
        false
    }
    if (!ok) lastError.value = Loc.errorSending
}
