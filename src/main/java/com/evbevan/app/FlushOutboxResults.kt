package com.evbevan.app

import com.evbevan.app.model.Envelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Results keep the order of listos. awaitAll fails if any single flush throws.
 */
internal suspend fun CoroutineScope.flushOutboxResults(listos: List<Envelope>): List<Triple<Envelope, Boolean, Boolean>> =
    listos.map { env -> async { flushOutboxResult(env) } }.awaitAll()
