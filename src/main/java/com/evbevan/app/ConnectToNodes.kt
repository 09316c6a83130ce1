/*
 * Announces the identity to each node, opens a websocket to the first, then flushes the outbox,
 * fetches inboxes and registers push.
 */
package com.evbevan.app

import com.evbevan.app.model.LocalIdentity

internal suspend fun connectToNodes(hs: List<String>, id: LocalIdentity) {
    for (h in hs) EvbevanCore.announceTo(h, id)
    EvbevanCore.connectWs(hs.first(), id)
    EvbevanCore.flushOutbox()
    // Each node's inbox failure is swallowed separately, so the remaining nodes still get fetched.
    for (h in hs) runCatching { EvbevanCore.fetchInbox(h, id) }
    EvbevanCore.registerPushAtNodes()
    runCatching { EvbevanCore.ensureMyPrekey() }
}
