package com.evbevan.app

import com.evbevan.app.model.Envelope

/**
 * Passes every incoming envelope straight to EvbevanCore.handleIncoming with no filtering here.
 */
internal suspend fun handleLanEnvelope(env: Envelope) {
    EvbevanCore.handleIncoming(env)
}
