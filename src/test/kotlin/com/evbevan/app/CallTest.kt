package com.evbevan.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.evbevan.app.call.CallEngine
import com.evbevan.app.call.CallPhase
import com.evbevan.app.call.CallSas
import com.evbevan.app.call.P2pFileEngine
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.webrtc.IceCandidate
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

/** Calls and peer-to-peer files through MainActivity, with a peer whose calls run on the project's own engines. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val h = AppHarness()
    /**
     * The map outlives each awaitAt call, so messages fetched while waiting for one type stay
     * available to a later wait or check.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val me get() = EvbevanCore.state.identity!!
    private val got = HashMap<String, MutableList<MessagePayload>>()

    @After fun stop() = h.stop()

    /** Ada with [peers] as contacts, in the chat with the first one. */
    private fun chat(vararg peers: TestPeer, relayOnly: Boolean = false): SceneDriver {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", callRelayOnly = relayOnly))
        val (_, ui) = h.start()
        runBlocking { peers.forEach { EvbevanCore.addContactFromCard(it.card) } }
        ui.waitFor("contact row") { ui.texts().contains(peers[0].name) }
        ui.tap(ui.byText(peers[0].name))
        ui.waitFor("chat") { ui.texts().contains(Loc.messageHint) }
        return ui
    }

    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }

    /** What [peer] received so far, fetched while the app fetches its own, until one of [type] arrives. */
    private fun awaitAt(ui: SceneDriver, peer: TestPeer, type: String, before: () -> Unit = {}): MessagePayload {
        val mine = got.getOrPut(peer.id.peerId) { mutableListOf() }
        // The app refreshes on every poll as well, because its side of the exchange only moves on
        // once it fetches its own messages.
        ui.waitFor("${peer.name} gets $type") { before(); refresh(); mine += peer.inbox().map { it.second }; mine.any { it.type == type } }
        // The match is removed, so a second wait for the same type returns the next one and not
        // this one again.
        return mine.first { it.type == type }.also { mine.remove(it) }
    }

    private fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The peer's phone in a call: the project's CallEngine, its candidates sent on as call_ice. */
    private inner class Phone(private val peer: TestPeer, caller: Boolean) {
        /**
         * The engine adds candidates through its callback while the test thread drains them, so
         * the queue has to be concurrent.
         */
        private val ice = ConcurrentLinkedQueue<IceCandidate>()
        var sdp: String? = null
        val engine = CallEngine(app, emptyList(), caller, onLocalIce = { ice += it }, onConnected = {}, onNetworkTrouble = {}, onClosed = {})

        /**
         * Drains only what has been gathered so far. Later candidates go out on the next call,
         * which is why callers flush inside their wait loops.
         */
        fun flushIce(callId: String) {
            while (true) {
                val c = ice.poll() ?: return
                peer.sendTo(me, MessagePayload(type = "call_ice", callId = callId, iceCandidate = c.sdp, iceSdpMid = c.sdpMid, iceSdpMLineIndex = c.sdpMLineIndex))
            }
        }
    }

    @Test
    fun anAnsweredCallShowsTheSasThePeerComputesAndHangsUpIntoTheChatLog() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob, relayOnly = true)
        // Granted before the call button is tapped, so the call starts without asking for the
        // microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ui.tap(ui.byDesc(Loc.callButton))
        ui.waitFor("calling") { ui.texts().contains(Loc.callOutgoing) }
        val offer = awaitAt(ui, bob, "call_offer")
        // The offer must carry a SHA-256 DTLS fingerprint, since the SAS below is derived from the
        // fingerprints.
        assertTrue(offer.sdp!!.contains("a=fingerprint:sha-256 "))
        val callId = offer.callId!!
        val phone = Phone(bob, caller = false)
        phone.engine.acceptOffer(offer.sdp!!) { phone.sdp = it }
        ui.waitFor("answer") { phone.sdp != null }
        bob.sendTo(me, MessagePayload(type = "call_answer", callId = callId, sdp = phone.sdp))
        // Each poll sends Bob's new candidates and fetches them for the app. Without both steps
        // the connection never forms.
        ui.waitFor("connected") { phone.flushIce(callId); refresh(); ui.texts().any { it.startsWith(Loc.callActive) } }

        // Bob computes the code on his own, from his engine's two DTLS fingerprints and the call
        // id. The app must show the same words and digits, which proves both ends saw the same
        // fingerprints.
        val (words, digits) = phone.engine.dtlsFingerprints()!!.let { (l, r) -> CallSas.code(l, r, callId)!! }
        ui.waitFor("sas") { ui.texts().contains(words.joinToString(" ")) }
        assertTrue(ui.texts().contains(digits))

        ui.tap(ui.byText(Loc.callMute))
        ui.waitFor("muted") { ui.texts().contains(Loc.callUnmute) }
        ui.tap(ui.byText(Loc.callMinimize))
        // Minimizing hides the call controls, so the unmute label must be gone while the mini bar
        // shows.
        ui.waitFor("mini bar") { ui.texts().contains(Loc.callBackToCall) && !ui.texts().contains(Loc.callUnmute) }
        ui.tap(ui.byText(Loc.callBackToCall))
        ui.waitFor("back in the call") { ui.texts().contains(Loc.callUnmute) }
        ui.tap(ui.byText(Loc.callHangUp))
        assertEquals("hangup", awaitAt(ui, bob, "call_end").callReason)
        // Relay-only: the candidates offered are the node's TURN relays, none of the phone's own.
        val cands = got[bob.id.peerId]!!.filter { it.type == "call_ice" }.map { it.iceCandidate!! }
        // Port 3478 is the standard STUN/TURN port. Every candidate must be a relay, and at least
        // one must be the local node's.
        assertTrue(cands.isNotEmpty() && cands.all { " typ relay " in it } && cands.any { "127.0.0.1 3478" in it })
        ui.waitFor("call log") { ui.texts().any { it.startsWith("📞 " + Loc.callLogOutgoing) } }
        phone.engine.close()
    }

    /** [peer] calls Ada with an offer of its own engine. */
    private fun ring(ui: SceneDriver, peer: TestPeer, callId: String): Phone {
        val phone = Phone(peer, caller = true)
        phone.engine.createOffer { phone.sdp = it }
        ui.waitFor("offer") { phone.sdp != null }
        peer.sendTo(me, MessagePayload(type = "call_offer", callId = callId, sdp = phone.sdp))
        ui.waitFor("ringing") { refresh(); ui.texts().contains(Loc.callIncoming) }
        return phone
    }

    @Test
    fun anOfferRingsWithANotificationWhoseAnswerConnectsAndASecondOfferGetsBusy() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val ui = chat(bob, carol)
        val phone = ring(ui, bob, "c1")
        val n = notifications().single()
        assertEquals(listOf("Bob", Loc.callIncoming, Loc.callAccept),
            listOf(n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT), n.actions[1].title).map { it.toString() })
        // Starting MainActivity with the Accept action's saved intent is what answers the call,
        // just as tapping the action would.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.actions[1].actionIntent).savedIntent).setup()
        val answer = awaitAt(ui, bob, "call_answer")
        phone.engine.applyAnswer(answer.sdp!!)
        ui.waitFor("connected") { phone.flushIce("c1"); refresh(); EvbevanCore.callState.value?.phase == CallPhase.ACTIVE }
        // The ringing notification must be cleared once the call is active.
        assertTrue(notifications().isEmpty())

        // Carol's offer reuses Bob's SDP. While c1 is active the app must answer c2 with busy and
        // keep c1 as the current call.
        carol.sendTo(me, MessagePayload(type = "call_offer", callId = "c2", sdp = phone.sdp))
        assertEquals("c2" to "busy", awaitAt(ui, carol, "call_end").let { it.callId to it.callReason })
        assertEquals("c1", EvbevanCore.callState.value?.callId)
        phone.engine.close()
    }

    @Test
    fun theNotificationsDeclineReachesCallActionReceiverAndTellsTheCaller() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        val phone = ring(ui, bob, "c1")
        // Decline is sent as a broadcast straight to CallActionReceiver, with no activity
        // involved.
        notifications().single().actions[0].actionIntent.send()
        assertEquals("c1" to "rejected", awaitAt(ui, bob, "call_end").let { it.callId to it.callReason })
        ui.waitFor("call log") { ui.texts().contains("📞 " + Loc.callLogRejectedIn) }
        assertTrue(notifications().isEmpty())
        phone.engine.close()
    }

    @Test
    fun aStickerTriesPeerToPeerFirstAndComesByUploadWhenThePeerNeverAnswers() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        ui.tap(ui.byDesc(Loc.stickerPickerTitle))
        // The sticker grid loads after the picker opens, and byDesc throws until it exists, hence
        // runCatching.
        ui.waitFor("grid") { runCatching { ui.byDesc("Wave hello") }.isSuccess }
        ui.tap(ui.byDesc("Wave hello"))
        val offer = awaitAt(ui, bob, "p2p_offer")
        assertTrue(offer.sdp!!.contains("m=application 9 UDP/DTLS/SCTP webrtc-datachannel"))
        // Bob never answers the p2p_offer, so the file message has to arrive by upload to the
        // node.
        val file = awaitAt(ui, bob, "file")
        assertEquals(h.url, file.host)
        // The uploaded blob must decrypt to the stub sticker's exact bytes.
        assertArrayEquals(File("stubs/node-data/klipy/cdn/gifs/wave.gif").readBytes(),
            runBlocking { CryptoEngine.decryptBlob(EvbevanCore.rc.downloadFile(file.host!!, file.fileId!!), file.key!!, file.nonce!!) })
    }

    @Test
    fun aFileGoesPeerToPeerBothWaysWhereThePeersEngineAnswers() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        // Launched on the core's scope because sendFile suspends while the test plays Bob's side
        // of the transfer.
        EvbevanCore.scope.launch { EvbevanCore.sendFile(bob.id.peerId, "notes.txt", "text/plain", "direct".toByteArray(), null, null, null, keepOriginal = true) }
        val offer = awaitAt(ui, bob, "p2p_offer")
        val blob = ByteArrayOutputStream()
        val ice = ConcurrentLinkedQueue<IceCandidate>()
        var answer: String? = null
        // lateinit lets onMessage reach the engine it belongs to, so it can reply ACK.
        lateinit var engine: P2pFileEngine
        engine = P2pFileEngine(app, emptyList(), isOfferer = false, onLocalIce = { ice += it }, onChannelOpen = {},
            onMessage = { bytes, binary -> if (binary) blob.write(bytes) else if (bytes.decodeToString() == "EOF") engine.sendText("ACK") }, onClosed = {})
        engine.acceptOffer(offer.sdp!!) { answer = it }
        // Candidates gathered after this point are never sent, so the wait needs at least one
        // before the answer goes out.
        ui.waitFor("answer and candidates") { answer != null && ice.isNotEmpty() }
        bob.sendTo(me, MessagePayload(type = "p2p_answer", xferId = offer.xferId, sdp = answer))
        ice.forEach { bob.sendTo(me, MessagePayload(type = "p2p_ice", xferId = offer.xferId, iceCandidate = it.sdp, iceSdpMid = it.sdpMid, iceSdpMLineIndex = it.sdpMLineIndex)) }
        val file = awaitAt(ui, bob, "file")
        // host "p2p" with the transfer id as fileId marks a file that came over the data channel.
        assertEquals("p2p" to offer.xferId, file.host to file.fileId)
        // Only the file message carries the key and nonce, so the blob is ciphertext until then.
        assertEquals("direct", CryptoEngine.decryptBlob(blob.toByteArray(), file.key!!, file.nonce!!).decodeToString())
        engine.close()

        // The other way: the peer offers, the app answers and keeps the blob the file message then names.
        var open = false
        var acked = false
        ice.clear()
        val sender = P2pFileEngine(app, emptyList(), isOfferer = true, onLocalIce = { ice += it }, onChannelOpen = { open = true },
            onMessage = { bytes, binary -> if (!binary && bytes.decodeToString() == "ACK") acked = true }, onClosed = {})
        var ourOffer: String? = null
        sender.createOffer { ourOffer = it }
        ui.waitFor("offer") { ourOffer != null }
        bob.sendTo(me, MessagePayload(type = "p2p_offer", xferId = "x_bob", sdp = ourOffer))
        sender.applyAnswer(awaitAt(ui, bob, "p2p_answer").sdp!!)
        ui.waitFor("channel open") {
            // Drains the engine's candidates on each poll, because they keep arriving until the
            // channel opens.
            while (true) { val c = ice.poll() ?: break; bob.sendTo(me, MessagePayload(type = "p2p_ice", xferId = "x_bob", iceCandidate = c.sdp, iceSdpMid = c.sdpMid, iceSdpMLineIndex = c.sdpMLineIndex)) }
            refresh(); open
        }
        val b = CryptoEngine.encryptBlob("back".toByteArray())
        // The app ACKs the framed blob, and only then does Bob name it in a file message.
        runBlocking { sender.sendFramed(b.ciphertext) }
        ui.waitFor("ack") { acked }
        // fileId is the transfer id and host is "p2p", so the app resolves it to the blob it kept.
        // A size of 4 matches "back".
        bob.sendTo(me, MessagePayload(type = "file", fileId = "x_bob", key = b.keyB64, nonce = b.nonceB64, name = "back.txt", mime = "text/plain", size = 4, host = "p2p", kind = "file"))
        ui.waitFor("file row") { refresh(); EvbevanCore.state.messages.any { it.fileId == "x_bob" } }
        assertEquals("back", runBlocking { EvbevanCore.downloadAndDecryptFile(EvbevanCore.state.messages.first { it.fileId == "x_bob" }, viaRelay = false) }.decodeToString())
        sender.close()
    }
}
