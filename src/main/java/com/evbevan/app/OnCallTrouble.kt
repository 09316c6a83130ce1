package com.evbevan.app

import com.evbevan.app.call.CallPhase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A 30 s grace window: if the same call is still RECONNECTING when it ends, it is closed
 * with "network".
 */
fun CoroutineScope.onCallTrouble(callId: String) {
    launch {
        delay(30_000L)
        // State is read after the delay, not captured at launch.
        val st = EvbevanCore.callState.value
        // The callId check stops a newer call from being ended, and any other phase means the call
        // recovered.
        if (st?.callId == callId && st?.phase == CallPhase.RECONNECTING) {
            EvbevanCore.endCall("network", true)
        }
    }
}
