package com.evbevan.app

import com.evbevan.app.model.LocalIdentity

/** Called when any network comes (back) up — flush queues and open realtime again. */
internal suspend fun EvbevanCore.onNetworkAvailable(hs: List<String>, id: LocalIdentity) {
    // Realtime uses only the first host; first() throws if hs is empty.
    connectWs(hs.first(), id)
    flushOutbox()
    // Catch up on every host's inbox; a failing host doesn't stop the rest.
    for (base in hs) runCatching { fetchInbox(base, id) }
}
