/*
 * Queues a text payload through sendPayload with a delivery time, passing a lambda that builds the
 * outgoing stored copy from the envelope.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage

/**
 * Queues the text for delivery at whenMs. The stored copy records whenMs as scheduledFor.
 */
suspend fun EvbevanCore.sendScheduledTextBody
(peerId: String, text: String, whenMs: Long) {
    // Any exception is caught here and only shows up as Loc.errorSending in lastError, so callers
    // never see it.
    runCatching {
        sendPayload(
            peerId,
            MessagePayload(type = "text", text = text),
            sendAtMs = whenMs
        ) { env ->
            StoredMessage(
                outgoing = true,
                id = env.id,
                peerId = peerId,
                sentAt = env.sentAt,
                type = "text",
                text = text,
                scheduledFor = whenMs
            )
        }
    }.onFailure { lastError.value = Loc.errorSending }
}
