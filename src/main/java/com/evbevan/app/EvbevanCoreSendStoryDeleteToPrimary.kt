/*
 * Asks the companion primary, by ephemeral message, to delete one story by id; failures are
 * ignored.
 */
package com.evbevan.app

import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

internal suspend  fun sendStoryDeleteToPrimary(primary: CompanionPrimary, storyId: String) {
        runCatching { EvbevanCore.sendEphemeral(primary.peerId, primary.x25519Pub, MessagePayload(type = "dev_story_delete", ids = listOf(storyId))) }
    }
