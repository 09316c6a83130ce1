package com.evbevan.app

import com.evbevan.app.call.CallEngine
import com.evbevan.app.model.Contact

// Only runs when this is still the current call and no engine exists yet,
// so an engine that is already running is never replaced.
internal suspend fun startCallEngineIfPending(callId: String, known: Contact) {
    // ICE is fetched before the state check, since the suspend call can let the call end or change
    // meanwhile.
    val ice = EvbevanCore.iceForNewCall(turnOnly = true)
    val cur = EvbevanCore.callState.value ?: return
    // A changed callId or an existing engine means another path already handled this call.
    if (cur.callId != callId || EvbevanCore.callEngine != null) return
    // Built as the non-initiator; a remote track ending hangs up and notifies the peer.
    EvbevanCore.callEngine = CallEngine(
        appContext = EvbevanCore.appContext,
        iceServers = ice,
        isCaller = false,
        true,
        false,
        onLocalIce = { c -> EvbevanCore.sendCallIce(known, callId, c) },
        onConnected = {
            EvbevanCore.onCallConnected(callId)
        },
        onNetworkTrouble = { EvbevanCore.onCallTrouble(callId) },
        onClosed = { EvbevanCore.endCall("hangup", notifyPeer = true) },
    )
}
