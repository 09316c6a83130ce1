package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.Story

/** Reply to a story through the companion primary as an ephemeral message. */
suspend fun replyToStory(
    primary: CompanionPrimary,
    story: Story,
    t: String,
    previewThumb: String?,
) {
    // Goes as an ephemeral dev_story_reply to the primary; failures are silently dropped, and the
    // story is referenced by its id.
    runCatching {
        EvbevanCore.sendEphemeral(
            primary.peerId, primary.x25519Pub,
            MessagePayload(
                type = "dev_story_reply", text = t, thumb = previewThumb,
                ids = listOf(story.id),
            ),
        )
    }
}
