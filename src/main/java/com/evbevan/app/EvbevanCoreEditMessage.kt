package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun EvbevanCore.editMessage(
    convId: String,
    contact: Contact,
    id: String,
    text: String,
) {
    // Failures are swallowed. The edited message is named by its id in msgId.
    runCatching {
        sendControl(
            convId,
            contact.x25519Pub,
            MessagePayload(type = "edit", text = text, msgId = id),
        )
    }
}
