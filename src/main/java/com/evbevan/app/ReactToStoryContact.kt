package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.Story

/** Reaction to a CONTACT's story (control signal).
 *  The preview goes only when there is an emoji. */
suspend fun EvbevanCore.reactToStoryContact(
    c: Contact, story: Story, newEmoji: String?, previewThumb: String?,
) {
    // Send errors are ignored, and nothing is returned.
    runCatching {
        // A null emoji also drops the preview, so removing a reaction sends no thumbnail.
        sendControl(
            peerId = c.peerId, toX25519Pub = c.x25519Pub,
            payload = MessagePayload(
                type = "story_react", text = newEmoji, ids = listOf(story.id),
                thumb = if (newEmoji != null) previewThumb else null,
            ),
        )
    }
}
