/*
 * Runs the LAN leg of the send race, reporting "lan" to true only when the direct send returns
 * true, and null when lan is null or throws.
 */
package com.evbevan.app

import com.evbevan.app.model.Envelope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex

internal suspend fun EvbevanCore.raceSendLan(
    env: Envelope,
    doneMutex: Mutex,
    result: CompletableDeferred<Pair<String, Boolean>>,
    remaining: Ref.IntRef,
) {
    val ok = runCatching { lan?.trySendDirect(env) }.getOrNull() == true
    raceSendReport(doneMutex, result, remaining, if (ok) "lan" to true else null)
}
