/**
 * Stand-in for org.webrtc.PeerConnection (the WebRTC Android SDK, served only by Google's
 * repository, is a native media stack and a network device): the members CallEngine and
 * P2pFileEngine call. Offers and answers are real SDP text carrying this connection's ICE
 * credentials and a DTLS fingerprint of its own; candidates and state callbacks fire on one
 * signalling thread as the engines expect. No media flows. ICE succeeds only where both ends
 * are connections in this process that took each other's descriptions, with a candidate pair on
 * one side; otherwise checks fail, as on a network that blocks peer-to-peer.
 */
package org.webrtc

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PeerConnection internal constructor(private var config: RTCConfiguration, private val observer: Observer) {

    class IceServer(val urls: List<String>, val username: String, val password: String) {
        class Builder(private val urls: List<String>) {
            private var username = ""
            private var password = ""
            fun setUsername(u: String) = apply { username = u }
            fun setPassword(p: String) = apply { password = p }
            fun createIceServer() = IceServer(urls, username, password)
        }
        companion object {
            @JvmStatic fun builder(urls: List<String>) = Builder(urls)
        }
    }

    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }
    enum class SdpSemantics { UNIFIED_PLAN }
    enum class ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    enum class IceTransportsType { RELAY, ALL }
    enum class BundlePolicy { BALANCED, MAXBUNDLE }
    enum class RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    class RTCConfiguration(val iceServers: List<IceServer>) {
        var sdpSemantics = SdpSemantics.UNIFIED_PLAN
        var continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE
        var iceTransportsType = IceTransportsType.ALL
        var bundlePolicy = BundlePolicy.BALANCED
        var rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE
    }

    interface Observer {
        fun onSignalingChange(state: SignalingState?)
        fun onIceConnectionChange(state: IceConnectionState)
        fun onConnectionChange(newState: PeerConnectionState)
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(state: IceGatheringState?)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?)
        fun onAddStream(stream: MediaStream?)
        fun onRemoveStream(stream: MediaStream?)
        fun onDataChannel(dc: DataChannel?)
        fun onRenegotiationNeeded()
        fun onTrack(transceiver: RtpTransceiver?)
    }

    private var ufrag = token(8)
    private val pwd = token(24)
    /** SHA-256 of a certificate of this connection's own, as DTLS would hash it. */
    private val fingerprint = MessageDigest.getInstance("SHA-256").digest(ByteArray(64).also(rng::nextBytes))
        .joinToString(":") { "%02X".format(it) }
    private val sessionId = rng.nextLong().toULong().toString()
    private val kinds = ArrayList<String>()
    private var local: SessionDescription? = null
    private var remote: SessionDescription? = null
    private val localCands = ArrayList<String>()
    private val gathered = HashSet<String>()
    private val remoteCands = ArrayList<String>()
    private val channels = ArrayList<DataChannel>()
    private var ice = IceConnectionState.NEW
    @Volatile private var closed = false

    /**
     * Fires no onRenegotiationNeeded here or for a new data channel, unlike the SDK.
     */
    fun addTrack(track: MediaStreamTrack?, streamIds: List<String>) {
        if (track != null) post { if (track.kind !in kinds) kinds += track.kind }
    }

    fun createDataChannel(label: String, init: DataChannel.Init): DataChannel =
        DataChannel(label).also { post { channels += it; if ("application" !in kinds) kinds += "application" } }

    fun createOffer(sdpObserver: SdpObserver, constraints: MediaConstraints) = post {
        if (constraints.mandatory.any { it.key == "IceRestart" && it.value == "true" }) {
            // Only the ufrag is renewed; an ICE restart in the SDK also issues a new ice-pwd.
            byUfrag.remove(ufrag); ufrag = token(8); localCands.clear(); gathered.clear()
        }
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp(true, kinds)))
    }

    fun createAnswer(sdpObserver: SdpObserver, constraints: MediaConstraints) = post {
        val offer = remote?.takeIf { it.type == SessionDescription.Type.OFFER }
            ?: return@post sdpObserver.onCreateFailure("no remote offer")
        val offered = offer.description.lines().filter { it.startsWith("m=") }.map { it.substring(2).substringBefore(' ') }
        sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdp(false, offered)))
    }

    fun setLocalDescription(sdpObserver: SdpObserver, desc: SessionDescription) = post {
        if (closed) return@post sdpObserver.onSetFailure("closed")
        // No onSignalingChange fires for either description, unlike the SDK, which reports each
        // signalling state.
        local = desc
        byUfrag[ufrag] = this
        sdpObserver.onSetSuccess()
        // Fires no onIceGatheringChange; the SDK reports GATHERING and COMPLETE around its
        // candidates.
        gather()
        check()
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, desc: SessionDescription) = post {
        if (closed) return@post sdpObserver.onSetFailure("closed")
        remote = desc
        sdpObserver.onSetSuccess()
        check()
    }

    /** Candidates that come before the remote description are kept for when it comes. */
    fun addIceCandidate(candidate: IceCandidate): Boolean {
        post { remoteCands += candidate.sdp; check() }
        // Always true; the SDK returns false for a candidate added before any remote description
        // instead of keeping it.
        return true
    }

    /** New servers or a switch to relay-only gather again, continually, as the policy asks. */
    fun setConfiguration(config: RTCConfiguration): Boolean {
        post { this.config = config; if (local != null) gather() }
        return true
    }

    fun close() {
        closed = true
        post {
            byUfrag.remove(ufrag, this)
            channels.forEach { it.setState(DataChannel.State.CLOSED) }
            if (ice != IceConnectionState.CLOSED) {
                ice = IceConnectionState.CLOSED
                observer.onIceConnectionChange(IceConnectionState.CLOSED)
                observer.onConnectionChange(PeerConnectionState.CLOSED)
            }
        }
    }

    fun dispose() = close()

    private fun sdp(offer: Boolean, media: List<String>): String {
        val out = mutableListOf("v=0", "o=- $sessionId 2 IN IP4 127.0.0.1", "s=-", "t=0 0",
            "a=group:BUNDLE " + media.indices.joinToString(" "), "a=msid-semantic: WMS stream0")
        media.forEachIndexed { i, kind ->
            out += when (kind) {
                "audio" -> "m=audio 9 UDP/TLS/RTP/SAVPF 111"
                "video" -> "m=video 9 UDP/TLS/RTP/SAVPF 96"
                else -> "m=application 9 UDP/DTLS/SCTP webrtc-datachannel"
            }
            out += listOf("c=IN IP4 0.0.0.0", "a=ice-ufrag:$ufrag", "a=ice-pwd:$pwd", "a=ice-options:trickle",
                "a=fingerprint:sha-256 $fingerprint", "a=setup:" + if (offer) "actpass" else "active", "a=mid:$i")
            out += when (kind) {
                "audio" -> listOf("a=sendrecv", "a=rtcp-mux", "a=rtpmap:111 opus/48000/2")
                "video" -> listOf("a=sendrecv", "a=rtcp-mux", "a=rtpmap:96 VP8/90000")
                else -> listOf("a=sctp-port:5000", "a=max-message-size:262144")
            }
        }
        return out.joinToString("\r\n", postfix = "\r\n")
    }

    /** Host candidates unless relay-only, and one relay candidate per TURN server; each fires once. */
    private fun gather() {
        if (closed) return
        val host = if (config.iceTransportsType == IceTransportsType.RELAY) emptyList()
        else listOf("host" to "udp 2122260223 127.0.0.1 ${50000 + rng.nextInt(10000)} typ host")
        val relays = config.iceServers.flatMap { it.urls }.filter { it.startsWith("turn") }.map { url ->
            val hp = url.substringAfter(':').substringBefore('?')
            val addr = hp.substringBeforeLast(':') + " " + hp.substringAfterLast(':', "3478")
            addr to "udp 41885439 $addr typ relay raddr 0.0.0.0 rport 0"
        }
        for ((key, c) in host + relays) if (gathered.add(key)) {
            val line = "candidate:${localCands.size + 1} 1 $c generation 0 ufrag $ufrag"
            localCands += line
            observer.onIceCandidate(IceCandidate("0", 0, line))
        }
    }

    private fun remoteUfrag() = remote?.description?.lines()?.firstOrNull { it.startsWith("a=ice-ufrag:") }?.substringAfter(':')?.trim()

    /** Connectivity checks: both descriptions, then the other end in this process with a pair on either side. */
    private fun check() {
        if (closed || local == null || remote == null || ice == IceConnectionState.CONNECTED || ice == IceConnectionState.FAILED) return
        if (ice == IceConnectionState.NEW) {
            ice = IceConnectionState.CHECKING
            observer.onIceConnectionChange(IceConnectionState.CHECKING)
            observer.onConnectionChange(PeerConnectionState.CONNECTING)
            signaling.schedule(Runnable { runCatching { fail() } }, FAIL_AFTER_MS, TimeUnit.MILLISECONDS)
        }
        val peer = remoteUfrag()?.let { byUfrag[it] } ?: return
        if (peer.closed || peer.local == null || peer.remoteUfrag() != ufrag) return
        if (!pairable() && !peer.pairable()) return
        connected(); peer.connected()
        // The offerer's channels open on the answerer as new ones, announced before they open.
        for ((from, to) in listOf(this to peer, peer to this)) for (dc in from.channels.filter { it.partner == null }) {
            val other = DataChannel(dc.label()).also { it.partner = dc; dc.partner = it }
            to.channels += other
            to.observer.onDataChannel(other)
            dc.setState(DataChannel.State.OPEN); other.setState(DataChannel.State.OPEN)
        }
    }

    private fun pairable() = localCands.isNotEmpty() && remoteCands.isNotEmpty()

    private fun connected() {
        if (ice == IceConnectionState.CONNECTED) return
        if (ice == IceConnectionState.NEW) observer.onIceConnectionChange(IceConnectionState.CHECKING)
        ice = IceConnectionState.CONNECTED
        observer.onIceConnectionChange(IceConnectionState.CONNECTED)
        observer.onConnectionChange(PeerConnectionState.CONNECTED)
    }

    private fun fail() {
        if (closed || ice != IceConnectionState.CHECKING) return
        ice = IceConnectionState.FAILED
        observer.onIceConnectionChange(IceConnectionState.FAILED)
        observer.onConnectionChange(PeerConnectionState.FAILED)
    }

    internal companion object {
        /** Checks that find no pair give up after this long. */
        const val FAIL_AFTER_MS = 10_000L
        private val rng = SecureRandom()
        /** Connections of this process by their ICE username fragment: the only network there is. */
        private val byUfrag = ConcurrentHashMap<String, PeerConnection>()
        /** The one signalling thread every callback runs on, in order. */
        private val signaling = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "webrtc-signaling").apply { isDaemon = true } }

        fun post(task: () -> Unit) { signaling.execute { runCatching(task) } }

        private fun token(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/"[rng.nextInt(64)] }.joinToString("")
    }
}
