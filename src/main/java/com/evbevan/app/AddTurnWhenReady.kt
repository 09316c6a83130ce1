/*
 * Waits up to 6 seconds in the background for ICE servers. It applies them only if some came back
 * and that call is still current.
 */
package com.evbevan.app

import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

fun EvbevanCore.addTurnWhenReady(callId: String) {
    scope.launch {
            val servers = withTimeoutOrNull(6000) { gatherIceServers() }
            if (servers.isNullOrEmpty()) return@launch
            if (callState.value?.callId != callId) return@launch
            callEngine?.updateIceServers(servers)
    }
}
