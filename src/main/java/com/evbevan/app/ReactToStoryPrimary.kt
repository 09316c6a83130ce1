package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.Story

/** Same as [reactToStoryContact] for the primary (ephemeral signal).
 *  The previewThumb is always sent. */
suspend fun EvbevanCore.reactToStoryPrimary(
    primary: CompanionPrimary,
    story: Story,
    emoji: String?,
    previewThumb: String?,
) {
    // Failures are swallowed, so a reaction that cannot be sent never reaches the caller.
    runCatching {
        // Unlike the contact version, the thumbnail is sent even when emoji is null.
        sendEphemeral(
            peerId = primary.peerId, toX25519Pub = primary.x25519Pub,
            payload = MessagePayload(
                type = "dev_story_react", text = emoji, ids = listOf(story.id), thumb = previewThumb,
            ),
        )
    }
}
