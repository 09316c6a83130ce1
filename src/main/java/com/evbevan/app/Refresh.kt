package com.evbevan.app

import com.evbevan.app.model.LocalIdentity

suspend fun EvbevanCore.refresh(hs: List<String>, id: LocalIdentity) {
    // Nos anunciamos en cada hub, uno tras otro...
    for (h in hs) announceTo(h, id)
    // ...vaciamos el outbox y después pedimos el inbox de cada hub.
    flushOutbox()
    // Each fetch is isolated, so one failing hub doesn't skip the rest.
    for (h in hs) runCatching { fetchInbox(h, id) }
}
