package com.evbevan.app

import com.evbevan.app.model.Envelope
import java.util.concurrent.atomic.AtomicBoolean

// Sends one item in its OWN coroutine: the result is the Triple (env, ok, rateLimited).
// Decoupling each item here is what lets several items progress in parallel.
internal suspend fun flushOutboxResult(env: Envelope): Triple<Envelope, Boolean, Boolean> {
    val rateLimited = AtomicBoolean(false)
    // Envelopes with no notBefore are sent at once. rateLimited is set during the send race and read
    // only after it returns.
    val immediate = env.notBefore == null
    val ok = EvbevanCore.raceSendAll(env, immediate, rateLimited) != null
    return Triple(env, ok, rateLimited.get())
}
