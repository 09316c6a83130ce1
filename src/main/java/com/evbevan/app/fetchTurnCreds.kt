package com.evbevan.app

import com.evbevan.app.model.TurnResponse

/**
 * Any error, including cancellation, yields null, so one lookup never fails its caller.
 */
suspend fun EvbevanCore.fetchTurnCreds(target: String): TurnResponse? = try {
    rc.turnCreds(target)
} catch (_: Throwable) {
    null
}
