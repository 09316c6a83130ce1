package com.evbevan.app

import com.evbevan.app.call.CallEngine
import com.evbevan.app.call.Ringer
import com.evbevan.app.model.Contact
import kotlinx.coroutines.launch

/** The offerer's half of the call handshake. */
internal suspend fun startCallFlow(wantVideo: Boolean, callId: String, contact: Contact) {
    EvbevanCore.setAudioModeInCall(true, wantVideo)
    Ringer.startRingback()
    // Read once so the ICE list, forceRelay and the background TURN check below all use the same
    // setting.
    val relayOnly = EvbevanCore.state.callRelayOnly
    val ice = EvbevanCore.iceForNewCall(relayOnly)
    val eng = CallEngine(
        EvbevanCore.appContext,
        ice,
        isCaller = true,
        relayOnly = relayOnly,
        video = wantVideo,
        onLocalIce = { c -> EvbevanCore.sendCallIce(contact, callId, c) },
        onConnected = { EvbevanCore.onCallConnected(callId) },
        onNetworkTrouble = { EvbevanCore.onCallTrouble(callId) },
        onClosed = {
            EvbevanCore.endCall("hangup", notifyPeer = true)
        },
        onRemoteVideo = { EvbevanCore.onRemoteVideoArrived(callId) },
    )
    if (EvbevanCore.callState.value?.callId != callId) {
        // The call ended while the engine was being built — discard the engine.
        runCatching { eng.close() }
        return
    }
    // Published only after the callId check, so an ended call never leaves its engine in the core.
    EvbevanCore.callEngine = eng
    EvbevanCore.callEngineReady.value = true
    // Send the offer from the core scope once the SDP has been created.
    eng.createOffer { sdp -> EvbevanCore.scope.launch { startCallSignal(contact, callId, sdp, wantVideo) } }
    EvbevanCore.armCallTimeout(callId)
    // Direct calls without any ICE servers fetch TURN in the background.
    if (!relayOnly && ice.isEmpty()) EvbevanCore.addTurnWhenReady(callId)
}
