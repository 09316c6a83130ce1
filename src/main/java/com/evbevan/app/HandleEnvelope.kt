package com.evbevan.app

import com.evbevan.app.model.Envelope

/** Processa um envelope recebido, com o host do WebSocket atual. */
suspend fun handleEnvelope(env: Envelope) {
    // The envelope is tagged with whichever WebSocket host is current at call time.
    EvbevanCore.handleIncoming(env, EvbevanCore.wsHost)
}
