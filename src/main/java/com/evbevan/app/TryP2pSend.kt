package com.evbevan.app

import com.evbevan.app.call.P2pFileEngine
import com.evbevan.app.model.Contact
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One offer/answer handshake. Spins up a `P2pFileEngine`, registers it in
 * [EvbevanCore.xferEngines], offers, waits for the data channel; then sends the
 * ciphertext and waits for the receiver's "ACK" confirmation (false on a channel close).
 */
internal suspend fun tryP2pSend(
    engine: Ref.ObjectRef<P2pFileEngine>,
    xferId: String,
    connectMs: Long,
    ciphertext: ByteArray,
    transferMs: Long,
    c: Contact,
): Boolean {
    // Each deferred takes only its first completion, so a close after "ACK" cannot turn a
    // confirmed send into false.
    val connected = CompletableDeferred<Boolean>()
    val acked = CompletableDeferred<Boolean>()

    val iceServers = EvbevanCore.iceForNewCall(EvbevanCore.state.callRelayOnly)
    val p2p = P2pFileEngine(
        appContext = EvbevanCore.appContext,
        iceServers = iceServers,
        true,
        relayOnly = EvbevanCore.state.callRelayOnly,
        onLocalIce = { cand -> EvbevanCore.scope.launch { EvbevanCore.sendIceCandidate(c, xferId, cand) } },
        onChannelOpen = { connected.complete(true) },
        onMessage = { bytes, binary ->
            // A text "ACK" frame confirms the receiver got the file.
            if (!binary && bytes.decodeToString() == "ACK") acked.complete(true)
        },
        onClosed = { acked.complete(false) },
    )
    // Set before any waiting, so the caller holds the engine even when this returns false on a
    // timeout.
    engine.element = p2p
    // Registered under xferId before the offer goes out, so the peer's answer and ICE candidates
    // can find it.
    EvbevanCore.xferEngines[xferId] = p2p
    p2p.createOffer { sdp -> EvbevanCore.scope.launch { EvbevanCore.sendWebRtcOffer(c, xferId, sdp) } }

    // A timeout yields null, so only an opened channel gets past here.
    if (withTimeoutOrNull(connectMs) { connected.await() } != true) return false
    p2p.sendFramed(ciphertext)
    // A close, or no "ACK" within transferMs, both return false.
    return withTimeoutOrNull(transferMs) { acked.await() } == true
}
