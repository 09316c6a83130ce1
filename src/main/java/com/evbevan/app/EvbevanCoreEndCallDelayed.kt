package com.evbevan.app

import com.evbevan.app.call.CallPhase
import kotlinx.coroutines.delay

// Clears the ended call state after a short pause.
internal suspend fun EvbevanCore.endCallDelayed() {
    delay(1200)
    val current = callState.value
    // Clears the state only if the call is still ENDED after 1200 ms, so a call started during the
    // pause is kept.
    if (current?.phase == CallPhase.ENDED) callState.value = null
}
