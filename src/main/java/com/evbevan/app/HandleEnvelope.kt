package com.evbevan.app

import com.evbevan.app.model.Envelope

/** Handles a received envelope, with the current WebSocket host. */
suspend fun handleEnvelope(env: Envelope) {
    // The envelope is tagged with whichever WebSocket host is current at call time.
    EvbevanCore.handleIncoming(env, EvbevanCore.wsHost)
}
