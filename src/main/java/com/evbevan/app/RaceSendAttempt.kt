/*
 * Runs one hub's leg of a send race: sends the envelope through rcSend, records its latency in
 * milliseconds when send returns, and hands the hub-tagged result or null to raceSendReport along
 * with the shared mutex, deferred and counter.
 */
package com.evbevan.app

import com.evbevan.app.model.Envelope
import com.evbevan.app.net.RateLimitedException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex

internal suspend fun EvbevanCore.raceSendAttempt(
    h: String,
    env: Envelope,
    rateLimited: AtomicBoolean?,
    doneMutex: Mutex,
    result: CompletableDeferred<Pair<String, Boolean>>,
    remaining: Ref.IntRef,
) {
    val t0 = System.nanoTime()
    val delivered = try {
        rcSend.send(h, env)
    } catch (_: RateLimitedException) {
        // A rate limit also sets the shared flag, if one was given.
        rateLimited?.set(true)
        null
    } catch (_: Exception) {
        null
    }
    // Note the latency only if the send went OK.
    if (delivered != null) noteSendTime(h, (System.nanoTime() - t0) / 1_000_000)
    val res: Pair<String, Boolean>? = delivered?.let { h to it }
    raceSendReport(doneMutex, result, remaining, res)
}
