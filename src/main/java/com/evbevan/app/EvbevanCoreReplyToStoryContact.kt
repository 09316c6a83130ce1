package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.Story

/** Reply to a story as a normal contact via a control message. */
suspend fun replyToStory(
    contact: Contact,
    story: Story,
    t: String,
    previewThumb: String?,
) {
    // Sent as a control message with the story id in ids; any send failure is discarded.
    runCatching {
        EvbevanCore.sendControl(
            contact.peerId, contact.x25519Pub,
            MessagePayload(
                type = "story_reply", text = t, thumb = previewThumb,
                ids = listOf(story.id),
            ),
        )
    }
}
