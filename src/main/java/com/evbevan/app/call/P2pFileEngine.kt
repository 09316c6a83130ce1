package com.evbevan.app.call

import android.content.Context
import java.nio.ByteBuffer
import kotlinx.coroutines.delay
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

// WebRTC PeerConnection used only for a single DataChannel — no media.
// Sending is throttled by polling the channel's bufferedAmount; a blob goes out as
// fixed-size binary chunks followed by an "EOF" text frame.
class P2pFileEngine(
    appContext: Context,
    iceServers: List<PeerConnection.IceServer>,
    private val isOfferer: Boolean,
    private val relayOnly: Boolean = false,
    private val onLocalIce: (IceCandidate) -> Unit,
    private val onChannelOpen: () -> Unit,
    private val onMessage: (ByteArray, Boolean) -> Unit,
    private val onClosed: () -> Unit,
) {
    private val factory: PeerConnectionFactory
    private var pc: PeerConnection? = null
    private var channel: DataChannel? = null

    @Volatile private var closed = false

    companion object {
        private const val CHUNK_SIZE = 16 * 1024          // safe WebRTC message size
        private const val MAX_BUFFERED = 256 * 1024L      // pause sending above this
    }

    init {
        WebRtcRuntime.ensureInitialized(appContext)
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()

        val config = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            // Relay-only forces traffic through a TURN server, so the local address is not exposed to the peer.
            iceTransportsType = if (relayOnly) PeerConnection.IceTransportsType.RELAY
            else PeerConnection.IceTransportsType.ALL
        }

        pc = factory.createPeerConnection(config, object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate) {
                // Checked on every callback so nothing reaches the caller after close(), even
                // though the native side may still fire events.
                if (!closed) onLocalIce(candidate)
            }
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                if (closed) return
                // FAILED and CLOSED both end the session; DISCONNECTED is left alone because it
                // can recover on its own.
                if (state == PeerConnection.IceConnectionState.FAILED ||
                    state == PeerConnection.IceConnectionState.CLOSED
                ) onClosed()
            }
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {}
            override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
            override fun onAddStream(stream: MediaStream?) {}
            override fun onRemoveStream(stream: MediaStream?) {}
            override fun onDataChannel(dc: DataChannel?) {
                // Only the answerer takes the channel from the peer; the offerer already attached
                // the one it created, and attaching twice would replace the stored channel.
                if (!isOfferer && dc != null) attach(dc)
            }
            override fun onRenegotiationNeeded() {}
            override fun onTrack(transceiver: RtpTransceiver?) {} // no media ever
        })

        if (isOfferer) {
            // Ordered delivery keeps chunks in send order, which the receiver needs in order to
            // rebuild the blob before the marker arrives.
            val dc = pc?.createDataChannel("xfer", DataChannel.Init().apply { ordered = true })
            attach(dc)
        }
    }

    private fun attach(dc: DataChannel?) {
        if (dc == null) return
        channel = dc
        dc.registerObserver(object : DataChannel.Observer {
            override fun onStateChange() {
                if (closed) return
                if (dc.state() == DataChannel.State.OPEN) onChannelOpen()
            }
            override fun onMessage(buffer: DataChannel.Buffer) {
                if (closed) return
                // Copies the buffer out, since its backing memory belongs to the native side and
                // does not outlive this callback.
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                onMessage.invoke(bytes, buffer.binary)
            }
            override fun onBufferedAmountChange(previousAmount: Long) {
                // Sender-side flow control handled in sendFramed via bufferedAmount polling.
            }
        })
    }

    /** Send arbitrary bytes as binary chunks followed by an "EOF" text frame. Backpressure-safe. */
    suspend fun sendFramed(bytes: ByteArray) {
        // Before a channel is attached this returns without sending anything; an empty array sends
        // no chunks, only the marker.
        val dc = channel ?: return
        var offset = 0
        while (offset < bytes.size && !closed) {
            // Waits while more than 256 KiB is queued, polling every 20 ms, so a large blob never
            // fills the channel's send buffer; a closed engine ends the wait at once, before its
            // disposed channel is asked again.
            while (!closed && dc.bufferedAmount() > MAX_BUFFERED) delay(20)
            if (closed) return
            // Chunks are at most 16 KiB: a 40,000-byte blob goes out as 16384, 16384 and 7232
            // bytes, then the marker.
            val end = minOf(offset + CHUNK_SIZE, bytes.size)
            val slice = ByteBuffer.wrap(bytes, offset, end - offset)
            dc.send(DataChannel.Buffer(slice, true))
            offset = end
        }
        // end-of-file marker for this blob ("EOF" text frame) so the receiver knows the blob closed
        while (!closed && dc.bufferedAmount() > 0) delay(20)
        if (!closed) dc.send(DataChannel.Buffer(ByteBuffer.wrap("EOF".toByteArray()), false))
    }

    /**
     * Sends with no backpressure and no framing; calls made before a channel is attached, or after
     * close(), are dropped.
     */
    fun sendText(text: String) {
        channel?.send(DataChannel.Buffer(ByteBuffer.wrap(text.toByteArray()), false))
    }

    fun createOffer(onSdp: (String) -> Unit) {
        val connection = pc ?: return
        connection.createOffer(object : SimpleSdp() {
            override fun onCreateFailure(error: String?) = failed()
            override fun onCreateSuccess(desc: SessionDescription) {
                // The local description is applied without waiting for its result, so a failure
                // there is ignored and the SDP is still passed on.
                connection.setLocalDescription(SimpleSdp(), desc)
                onSdp(desc.description)
            }
        }, MediaConstraints())
    }

    fun acceptOffer(remoteSdp: String, onSdp: (String) -> Unit) {
        val connection = pc ?: return
        connection.setRemoteDescription(object : SimpleSdp() {
            override fun onSetFailure(error: String?) = failed()
            // The answer can only be created after the remote offer has been applied, hence the
            // nesting.
            override fun onSetSuccess() {
                connection.createAnswer(object : SimpleSdp() {
                    override fun onCreateFailure(error: String?) = failed()
                    override fun onCreateSuccess(desc: SessionDescription) {
                        connection.setLocalDescription(SimpleSdp(), desc)
                        onSdp(desc.description)
                    }
                }, MediaConstraints())
            }
        }, SessionDescription(SessionDescription.Type.OFFER, remoteSdp))
    }

    /** An offer or answer that can't be made or applied ends the session, as a failed ICE does. */
    private fun failed() { if (!closed) onClosed() }

    fun applyAnswer(remoteSdp: String) {
        pc?.setRemoteDescription(
            SimpleSdp(),
            SessionDescription(SessionDescription.Type.ANSWER, remoteSdp)
        )
    }

    fun addRemoteIce(sdp: String, mid: String?, index: Int) {
        pc?.addIceCandidate(IceCandidate(mid, index, sdp))
    }

    fun close() {
        if (closed) return
        // Set first so callbacks fired during teardown see the engine as closed and stay silent.
        closed = true
        // Each step is wrapped on its own so one failing call does not skip disposing the rest.
        runCatching { channel?.close() }
        runCatching { channel?.dispose() }
        channel = null
        runCatching { pc?.close() }
        runCatching { pc?.dispose() }
        pc = null
        runCatching { factory.dispose() }
    }

    /**
     * No-op observer; failures in creating or applying descriptions are silently dropped unless a
     * subclass overrides them.
     */
    open class SimpleSdp : SdpObserver {
        override fun onCreateFailure(error: String?) {}
        override fun onCreateSuccess(desc: SessionDescription) {}
        override fun onSetFailure(error: String?) {}
        override fun onSetSuccess() {}
    }
}
