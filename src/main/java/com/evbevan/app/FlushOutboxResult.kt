package com.evbevan.app

import com.evbevan.app.model.Envelope
import java.util.concurrent.atomic.AtomicBoolean

// Envía un ítem en su PROPIO coroutine: el resultado es el Triple (env, ok, rateLimited).
// Desacoplar cada ítem acá es lo que permite que varios ítems avancen en paralelo.
internal suspend fun flushOutboxResult(env: Envelope): Triple<Envelope, Boolean, Boolean> {
    val rateLimited = AtomicBoolean(false)
    // Envelopes with no notBefore are sent at once. rateLimited is set during the send race and read
    // only after it returns.
    val immediate = env.notBefore == null
    val ok = EvbevanCore.raceSendAll(env, immediate, rateLimited) != null
    return Triple(env, ok, rateLimited.get())
}
