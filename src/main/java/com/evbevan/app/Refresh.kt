package com.evbevan.app

import com.evbevan.app.model.LocalIdentity

suspend fun EvbevanCore.refresh(hs: List<String>, id: LocalIdentity) {
    // We announce ourselves on each hub, one after another...
    for (h in hs) announceTo(h, id)
    // ...flush the outbox and then fetch each hub's inbox.
    flushOutbox()
    // Each fetch is isolated, so one failing hub doesn't skip the rest.
    for (h in hs) runCatching { fetchInbox(h, id) }
}
