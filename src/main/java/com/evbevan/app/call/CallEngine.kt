package com.evbevan.app.call

import android.content.Context
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * WebRTC peer connection helper for calls. Local candidate gathering can be restricted to
 * relay-only so the device's own addresses are not offered.
 */
class CallEngine(
    private val appContext: Context,
    private val iceServers: List<PeerConnection.IceServer>,
    private val isCaller: Boolean,
    /** When true, only relay candidates are gathered; can be switched on later via [forceRelayOnly]. */
    @Volatile private var relayOnly: Boolean = false,
    /** True for video calls: negotiates camera+mic and renders video; false keeps the call audio-only. */
    private val video: Boolean = false,
    private val onLocalIce: (IceCandidate) -> Unit,
    private val onConnected: () -> Unit,
    private val onNetworkTrouble: () -> Unit,
    private val onClosed: () -> Unit,
    private val onRemoteVideo: () -> Unit = {},
) {
    private val factory: PeerConnectionFactory
    // Each call builds its own factory and audio module, so close() frees both.
    private var audioDevice: JavaAudioDeviceModule? = null
    private var pc: PeerConnection? = null
    private var audioSource: AudioSource? = null
    private var localTrack: AudioTrack? = null
    // Video: the capturer/surface-helper/video source/track are torn down on close. Null when
    // audio-only or when no camera could be started.
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null
    private var videoCapturer: VideoCapturer? = null
    private var localVideoTrack: VideoTrack? = null
    private var localSink: VideoSink? = null
    // ICE servers recorded after a refresh so later reconfigurations use the current credentials.
    // Initialized to the servers given at construction.
    @Volatile private var currentIce: List<PeerConnection.IceServer> = iceServers
    @Volatile private var closed = false
    // Local/remote DTLS fingerprints captured from SDP for the SAS channel binding.
    @Volatile internal var localFp: String? = null
    @Volatile private var remoteFp: String? = null

    // Video remote state, guarded by [videoLock]: onTrack can fire on the WebRTC signaling thread,
    // concurrently with UI-driven add/remove of the renderer sink, so track<->sink binding is
    // serialized here.
    private val videoLock = Any()
    private var remoteVideoTrack: VideoTrack? = null
    private var remoteSink: VideoSink? = null

    init {
        WebRtcRuntime.ensureInitialized(appContext)
        // Encoder, decoder and renderers share one process-wide EGL context.
        val eglBase = WebRtcRuntime.sharedEgl()
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setAudioDeviceModule(
                JavaAudioDeviceModule.builder(appContext)
                    .createAudioDeviceModule().also { audioDevice = it },
            )
            .createPeerConnectionFactory()

        val rtcConfig = newConfig(iceServers)
        pc = factory.createPeerConnection(rtcConfig, object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate) {
                // Candidates gathered after close() must not reach signaling, since
                // GATHER_CONTINUALLY keeps producing them.
                if (closed) return
                onLocalIce(candidate)
            }
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                when (state) {
                    PeerConnection.IceConnectionState.CONNECTED,
                    PeerConnection.IceConnectionState.COMPLETED,
                    -> if (!closed) onConnected()
                    PeerConnection.IceConnectionState.DISCONNECTED,
                    PeerConnection.IceConnectionState.FAILED,
                    -> if (!closed) onNetworkTrouble()
                    // close() sets closed before pc.close(), so a CLOSED state caused by our own
                    // close() does not call onClosed back.
                    PeerConnection.IceConnectionState.CLOSED -> if (!closed) onClosed()
                    else -> Unit
                }
            }
            // onIceConnectionChange only reports ICE; a failed DTLS handshake (or a session that
            // dies after ICE connected) surfaces here.
            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                // A single network failure can report through both observers, so onNetworkTrouble
                // may fire twice and must tolerate repeats.
                if (closed) return
                when (newState) {
                    PeerConnection.PeerConnectionState.FAILED,
                    PeerConnection.PeerConnectionState.DISCONNECTED,
                    -> onNetworkTrouble()
                    PeerConnection.PeerConnectionState.CLOSED -> onClosed()
                    else -> Unit
                }
            }
            override fun onRenegotiationNeeded() = Unit
            override fun onSignalingChange(state: PeerConnection.SignalingState?) = Unit
            // Remote media is handled in onTrack; these callbacks are unused.
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
            override fun onAddStream(stream: MediaStream?) = Unit
            override fun onRemoveStream(stream: MediaStream?) = Unit
            override fun onDataChannel(channel: DataChannel?) = Unit
            override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) = Unit
            // Remote track arrives on the signaling thread: bind its renderer sink here (Unified
            // Plan), serialized with addSink/removeSink under videoLock.
            override fun onTrack(transceiver: RtpTransceiver?) {
                val track = transceiver?.receiver?.track()
                if (track is VideoTrack) {
                    synchronized(videoLock) {
                        remoteVideoTrack = track
                        // The sink may be set before the track arrives; binding it here covers
                        // that order. runCatching keeps a failed addSink from escaping the
                        // signaling thread.
                        remoteSink?.let { sink -> runCatching { track.addSink(sink) } }
                    }
                    // Called outside the lock so the callback can call hasRemoteVideo or
                    // setRemoteSink without trouble.
                    if (!closed) onRemoteVideo()
                }
            }
        })

        val constraints = MediaConstraints().apply {
            mandatory += MediaConstraints.KeyValuePair("googEchoCancellation", "true")
            mandatory += MediaConstraints.KeyValuePair("googNoiseSuppression", "true")
            mandatory += MediaConstraints.KeyValuePair("googAutoGainControl", "true")
        }
        // The goog* keys turn on WebRTC's built-in echo cancellation, noise suppression and auto
        // gain control for the microphone.
        audioSource = factory.createAudioSource(constraints)
        localTrack = factory.createAudioTrack("audio0", audioSource).also { it.setEnabled(true) }
        // The audio track is added before any offer is created, so every SDP carries an audio
        // m-line.
        pc?.addTrack(localTrack, listOf("stream0"))

        // Video: camera + local track attached BEFORE any offer/answer is created so SDP negotiates
        // a video m-line on both ends. Camera start is best-effort; an audio-only call continues if
        // no camera is available.
        if (video) runCatching {
            // No camera means no video m-line; the call goes on as audio-only and video fields
            // stay null.
            val capturer = createCameraCapturer() ?: return@runCatching
            val helper = SurfaceTextureHelper.create("CaptureThread", WebRtcRuntime.sharedEgl().eglBaseContext)
            val vSource = factory.createVideoSource(capturer.isScreencast)
            capturer.initialize(helper, appContext, vSource.capturerObserver)
            // Requested 1280x720 at 30 fps; the capturer may pick the nearest supported format.
            capturer.startCapture(1280, 720, 30)
            val vTrack = factory.createVideoTrack("video0", vSource).also { it.setEnabled(true) }
            pc?.addTrack(vTrack, listOf("stream0"))
            // Fields are assigned only after every step succeeds, so a failure partway through
            // leaves them null and close() skips them.
            surfaceHelper = helper; videoSource = vSource; videoCapturer = capturer; localVideoTrack = vTrack
        }
    }

    private fun createCameraCapturer(): VideoCapturer? {
        val enumerator = Camera2Enumerator(appContext)
        val names = enumerator.getDeviceNames()
        // Front camera first, then back, then any camera.
        val devName =
            names.firstOrNull { enumerator.isFrontFacing(it) }
                ?: names.firstOrNull { enumerator.isBackFacing(it) }
                ?: names.firstOrNull()
        // A null event handler means camera events are not observed.
        return devName?.let { enumerator.createCapturer(it, null) }
    }

    /** True when this peer-connection negotiated camera+mic (video call). */
    fun isVideo(): Boolean = video

    /** EGL context for renderers (shared by all renderer instances). */
    fun eglContext(): EglBase.Context = WebRtcRuntime.sharedEgl().eglBaseContext

    /**
     * Bind the self-view sink to the locally captured track. Detaches the previous sink before
     * attaching the new one. No-op when there is no local video track.
     */
    fun setLocalSink(sink: VideoSink?) {
        synchronized(videoLock) {
            val track = localVideoTrack ?: return
            // Passing the sink that is already bound removes it and adds it back, which leaves it
            // attached.
            localSink?.let { old -> runCatching { track.removeSink(old) } }
            localSink = sink
            sink?.let { runCatching { track.addSink(it) } }
        }
    }

    /**
     * Bind the remote-peer sink to the received track, or detach with null. Serialized with onTrack
     * and with [close] so a remove never races the track being torn down.
     */
    fun setRemoteSink(sink: VideoSink?) {
        synchronized(videoLock) {
            // Remove the old sink before adding the new one so a frame never reaches two
            // renderers. When no track has arrived yet, only the sink is stored and onTrack binds
            // it later.
            remoteSink?.let { old -> remoteVideoTrack?.let { t -> runCatching { t.removeSink(old) } } }
            remoteSink = sink
            sink?.let { s -> remoteVideoTrack?.let { t -> runCatching { t.addSink(s) } } }
        }
    }

    /** Whether a peer video track has arrived. */
    fun hasRemoteVideo(): Boolean = synchronized(videoLock) { remoteVideoTrack != null }

    /** Flip front/back camera. No-op when no camera capturer is running. */
    fun switchCamera() {
        (videoCapturer as? CameraVideoCapturer)?.switchCamera(null)
    }

    /** Local video on/off without renegotiating, by toggling the local track. */
    fun setVideoEnabled(enabled: Boolean) {
        // A disabled track sends black frames; the m-line and negotiation stay as they are.
        localVideoTrack?.setEnabled(enabled)
    }

    /** Build a PeerConnection config. With `relayOnly`, local gathering is restricted to relay
     *  candidates; otherwise all candidate types are gathered. */
    private fun newConfig(servers: List<PeerConnection.IceServer>) =
        PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            // RELAY keeps the device's own host and reflexive addresses out of local candidates;
            // remote candidates are not filtered.
            iceTransportsType = if (relayOnly) PeerConnection.IceTransportsType.RELAY else PeerConnection.IceTransportsType.ALL
            // MAXBUNDLE together with REQUIRE rtcp-mux puts audio, video and RTCP on one
            // transport, so only one relay allocation is needed.
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        }

    /** Replace the ICE servers and apply them to the live connection; ignored when closed or empty. */
    fun updateIceServers(servers: List<PeerConnection.IceServer>) {
        if (closed || servers.isEmpty()) return
        currentIce = servers
        // Applying the config can throw on a connection that is closing; the stored servers still
        // apply to later forceRelayOnly calls.
        runCatching { pc?.setConfiguration(newConfig(servers)) }
    }

    /** Switch local gathering to relay-only using the current ICE servers. Idempotent. Does not
     *  trigger an ICE restart. */
    fun forceRelayOnly() {
        if (closed || relayOnly) return
        // Set before newConfig, which reads this flag to pick RELAY.
        relayOnly = true
        runCatching { pc?.setConfiguration(newConfig(currentIce)) }
    }

    /** Create an offer, set it as the local description and hand its SDP to [onSdp]. */
    fun createOffer(onSdp: (String) -> Unit) {
        val pc = pc ?: return
        pc.createOffer(object : SimpleSdp() {
            override fun onCreateSuccess(desc: SessionDescription) {
                // Keeps the first local fingerprint; a later offer only fills it in when none was
                // captured yet.
                localFp = localFp ?: CallSas.fingerprintFromSdp(desc.description)
                pc.setLocalDescription(SimpleSdp(), desc)
                onSdp(desc.description)
            }
        }, MediaConstraints())
    }

    /**
     * Create an ICE-restart offer so both sides gather fresh candidates, set it as the local
     * description and hand its SDP to [onSdp]. No-op once closed.
     */
    fun restartIce(onSdp: (String) -> Unit) {
        val pc = pc ?: return
        // Checked after the null check because close() sets closed before pc is nulled, so pc can
        // still be non-null while closing.
        if (closed) return
        val constraints = MediaConstraints().apply {
            mandatory += MediaConstraints.KeyValuePair("IceRestart", "true")
        }
        pc.createOffer(object : SimpleSdp() {
            override fun onCreateSuccess(desc: SessionDescription) {
                // The offer callback runs asynchronously and may arrive after close(); without
                // this check a disposed connection would get a local description and a dead SDP
                // would be sent.
                if (closed) return
                // Same first-wins rule as createOffer, so a restart offer never changes the
                // fingerprint used for the SAS.
                localFp = localFp ?: CallSas.fingerprintFromSdp(desc.description)
                pc.setLocalDescription(SimpleSdp(), desc)
                onSdp(desc.description)
            }
        }, constraints)
    }

    fun acceptOffer(remoteSdp: String, onSdp: (String) -> Unit) {
        val pc = pc ?: return
        // Only the first remote fingerprint is kept; later offers, including ICE restarts, do not
        // replace it, so the SAS binding stays tied to the first negotiated session.
        remoteFp = remoteFp ?: CallSas.fingerprintFromSdp(remoteSdp)
        pc.setRemoteDescription(object : SimpleSdp() {
            override fun onSetSuccess() {
                pc.createAnswer(object : SimpleSdp() {
                    override fun onCreateSuccess(desc: SessionDescription) {
                        localFp = localFp ?: CallSas.fingerprintFromSdp(desc.description)
                        pc.setLocalDescription(SimpleSdp(), desc)
                        onSdp(desc.description)
                    }
                }, MediaConstraints())
            }
        }, SessionDescription(SessionDescription.Type.OFFER, remoteSdp))
    }

    fun applyAnswer(remoteSdp: String) {
        remoteFp = remoteFp ?: CallSas.fingerprintFromSdp(remoteSdp)
        pc?.setRemoteDescription(SimpleSdp(),
            SessionDescription(SessionDescription.Type.ANSWER, remoteSdp))
    }

    /** This call's (local, remote) DTLS fingerprints for the [CallSas] channel binding, or null
     *  until both are known. */
    fun dtlsFingerprints(): Pair<String, String>? = localFp?.let { l -> remoteFp?.let { r -> l to r } }

    // Argument order follows the IceCandidate constructor (mid, mline index, candidate line), not
    // this method's parameter order.
    fun addRemoteIce(sdp: String, mid: String?, index: Int) {
        pc?.addIceCandidate(IceCandidate(mid, index, sdp))
    }

    fun setMicMuted(muted: Boolean) {
        // Muting disables the track, so silence is sent with no renegotiation.
        localTrack?.setEnabled(!muted)
    }

    fun close() {
        // Repeat calls do nothing, and so does a second teardown.
        if (closed) return
        closed = true
        // Detach renderer sinks from the tracks BEFORE the capture/peer-connection that own
        // them tear down.
        synchronized(videoLock) {
            localSink?.let { s -> localVideoTrack?.let { t -> runCatching { t.removeSink(s) } } }
            remoteSink?.let { s -> remoteVideoTrack?.let { t -> runCatching { t.removeSink(s) } } }
            localSink = null
            remoteSink = null
            remoteVideoTrack = null
        }
        // Video capture/tracks first, then the peer connection and audio.
        runCatching { videoCapturer?.stopCapture() }
        runCatching { videoCapturer?.dispose() }
        runCatching { localVideoTrack?.dispose() }
        runCatching { videoSource?.dispose() }
        runCatching { surfaceHelper?.dispose() }
        // close() runs before the local tracks are disposed so the senders let go of them.
        // dispose() comes last because it frees the connection itself.
        runCatching { pc?.close() }
        runCatching { localTrack?.dispose() }
        runCatching { audioSource?.dispose() }
        runCatching { pc?.dispose() }
        // Later calls such as createOffer, addRemoteIce and applyAnswer do nothing once this is
        // null.
        pc = null
        runCatching { factory.dispose() }
        runCatching { audioDevice?.release() }
    }

    // Shared empty SdpObserver (set/create callbacks the call flow ignores).
    private open class SimpleSdp : SdpObserver {
        /**
         * Failures are ignored silently, so a failed set or create leaves the call waiting with no
         * error raised here.
         */
        override fun onCreateFailure(error: String?) = Unit
        override fun onCreateSuccess(desc: SessionDescription) = Unit
        override fun onSetFailure(error: String?) = Unit
        override fun onSetSuccess() = Unit
    }

    companion object {
        /** Initialize WebRTC ahead of the first call. */
        fun preload(context: Context) = WebRtcRuntime.preload(context)
    }
}
