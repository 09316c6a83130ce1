/*
 * Answers an incoming call. It needs the current call state, the stored offer SDP and the contact
 * of the active chat. It then switches audio to in-call mode, reuses or builds a callee
 * CallEngine, and sends the answer SDP back as a call_answer message.
 */
package com.evbevan.app

import com.evbevan.app.call.CallEngine
import com.evbevan.app.model.MessagePayload
import kotlinx.coroutines.launch

suspend fun EvbevanCore.acceptCall() {
            // If any of these three is missing, the call returns without doing anything, before
            // the audio mode changes.
            val st = callState.value ?: return
            val offer = pendingOfferSdp ?: return
            val c = activeChatId?.let { id -> contacts.value.firstOrNull { it.peerId == id } } ?: return
            setAudioModeInCall(true, st.video)
            val relayOnly = state.callRelayOnly
            // An existing engine is reused. Only a newly built one is stored, marked ready and,
            // unless the call is relay-only, handed TURN servers later.
            val engine = callEngine ?: CallEngine(
                appContext, iceForNewCall(relayOnly), isCaller = false,
                relayOnly = relayOnly,
                video = st.video,
                onLocalIce = { cand -> sendCallIce(c, st.callId, cand) },
                onConnected = { onCallConnected(st.callId) },
                onNetworkTrouble = { onCallTrouble(st.callId) },
                onClosed = { endCall("hangup", true) },
                onRemoteVideo = { onRemoteVideoArrived(st.callId) },
            ).also {
                callEngine = it
                callEngineReady.value = true
                // Relay-only calls get no later TURN server update.
                if (!relayOnly) addTurnWhenReady(st.callId)
            }
            engine.acceptOffer(offer) { ansSdp ->
                scope.launch {
                    // runCatching swallows send failures, so updateCallSas still runs.
                    runCatching { sendCallSignal(c, MessagePayload(type = "call_answer", callId = st.callId, sdp = ansSdp)) }
                }
                updateCallSas(st.callId)
            }
            // The flag is set once the offer reaches the engine, and queued ICE is drained only
            // after that.
            remoteReady = true
            drainPendingIce()
}
