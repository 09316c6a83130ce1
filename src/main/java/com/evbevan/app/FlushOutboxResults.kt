package com.evbevan.app

import com.evbevan.app.model.Envelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Results keep the order of queued. awaitAll fails if any single flush throws.
 */
internal suspend fun CoroutineScope.flushOutboxResults(queued: List<Envelope>): List<Triple<Envelope, Boolean, Boolean>> =
    queued.map { env -> async { flushOutboxResult(env) } }.awaitAll()
