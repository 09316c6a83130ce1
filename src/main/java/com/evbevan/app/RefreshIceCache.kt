/*
 * Replaces the ICE server cache and its timestamp only when gathering returns servers within six
 * seconds.
 */
package com.evbevan.app

import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun EvbevanCore.refreshIceCache() {
    val servers = withTimeoutOrNull(6_000) { gatherIceServers() }
    if (!servers.isNullOrEmpty()) {
        iceCache = servers
        iceCacheAt = System.currentTimeMillis()
    }
}
