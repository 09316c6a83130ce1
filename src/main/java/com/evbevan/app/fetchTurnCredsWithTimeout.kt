package com.evbevan.app

import com.evbevan.app.model.TurnResponse

import kotlinx.coroutines.withTimeoutOrNull

/** Best-effort TURN credential lookup with a hard wall-time bound. */
suspend fun EvbevanCore.fetchTurnCredsWithTimeout(target: String): TurnResponse? =
    withTimeoutOrNull(4500) { fetchTurnCreds(target) }
