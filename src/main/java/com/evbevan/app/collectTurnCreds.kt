/*
 * Fetches TURN credentials for every target concurrently, keeping target order, with null where a
 * lookup failed.
 */
package com.evbevan.app

import com.evbevan.app.model.TurnResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun EvbevanCore.collectTurnCreds(targets: List<String>): List<TurnResponse?> = coroutineScope {
    // The total wait follows the slowest lookup, not the sum of all lookups.
    targets.map { target ->
        async(Dispatchers.IO) { fetchTurnCredsWithTimeout(target) }
    }.awaitAll()
}
