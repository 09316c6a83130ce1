package com.evbevan.app

import com.evbevan.app.model.TurnResponse
import kotlinx.coroutines.CancellationException

/**
 * Any error yields null, so one lookup never fails its caller; cancellation still ends it.
 */
suspend fun EvbevanCore.fetchTurnCreds(target: String): TurnResponse? = try {
    rc.turnCreds(target)
} catch (e: CancellationException) {
    throw e
} catch (_: Throwable) {
    null
}
