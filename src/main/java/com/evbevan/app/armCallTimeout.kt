/*
 * Ends the call after 45 seconds unless it reached ACTIVE or another call replaced it.
 */
package com.evbevan.app

import com.evbevan.app.call.CallPhase
import kotlinx.coroutines.delay

internal suspend fun armCallTimeout(callId: String) {
    delay(45_000)
    val ph = EvbevanCore.callState.value
    if (ph?.callId == callId && ph.phase != CallPhase.ACTIVE) EvbevanCore.endCall("timeout", true)
}
