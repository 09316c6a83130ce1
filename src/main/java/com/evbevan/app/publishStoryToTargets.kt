package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

/**
 * Deliver one story [payload] to every target contact as a control message.
 * Each send is wrapped on its own, so a single failing contact doesn't block
 * the rest.
 */
suspend fun publishStoryToTargets(targets: List<Contact>, payload: MessagePayload) {
    // Targets are sent to in list order; a failure is discarded, not retried, so that contact just
    // misses this story.
    for (c in targets) {
        runCatching { EvbevanCore.sendControl(c.peerId, c.x25519Pub, payload) }
    }
}
