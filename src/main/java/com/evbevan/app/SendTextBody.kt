/*
 * Sends a text message, with an optional reply target and link preview, through sendPayload. The
 * same fields are copied into the stored outgoing copy built from the envelope. The peer's
 * disappearing setting becomes a relative ttlMs in the payload and an absolute expireAt in the
 * stored copy.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.util.LinkPreview

suspend fun EvbevanCore.sendTextBody
(peerId: String, text: String, replyTo: String?, preview: LinkPreview.Preview?) {
    // A value of zero or below means no expiry: ttlMs and expireAt stay null.
    val disappear = disappearingFor(peerId)
    // A failure sets lastError to Loc.errorSending instead of throwing.
    runCatching {
        // For example, disappear 60000 with env.sentAt 1000 gives ttlMs 60000 and expireAt 61000.
        sendPayload(
            peerId,
            MessagePayload(
                type = "text",
                text = text,
                replyTo = replyTo,
                linkUrl = preview?.url,
                linkTitle = preview?.title,
                linkImage = preview?.image,
                ttlMs = if (disappear > 0) disappear else null
            )
        ) { env ->
            StoredMessage(
                outgoing = true,
                id = env.id,
                peerId = peerId,
                sentAt = env.sentAt,
                type = "text",
                text = text,
                replyTo = replyTo,
                linkUrl = preview?.url,
                linkTitle = preview?.title,
                linkImage = preview?.image,
                expireAt = if (disappear > 0) env.sentAt + disappear else null
            )
        }
    }.onSuccess {
        // Points are awarded only after a successful send.
        awardPromoPoints(EvbevanCore.PromoAction.MESSAGE_SENT)
    }.onFailure { lastError.value = Loc.errorSending }
}
