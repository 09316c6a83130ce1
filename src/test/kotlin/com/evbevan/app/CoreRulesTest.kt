/*
 * Exercises the core messaging rules end to end against a running rendezvous node: envelope checks
 * and repeat dropping, an outbox that survives a stopped node, and the two kinds of session a
 * first message can open. Each test seeds a fresh identity, starts the app through the harness and
 * adds the given test peers as contacts, then drives EvbevanCore directly and inspects its state
 * and lastError. The peers play their own side by hand with the same crypto classes. They rebuild
 * keys from the fields Ada sent and reply through the node, so the assertions check wire fields as
 * well as stored messages.
 */
package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.crypto.DoubleRatchet
import com.evbevan.app.crypto.SymmetricRatchet
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.PrekeyBundle
import com.evbevan.app.net.RendezvousClient
import com.evbevan.node.RendezvousNode
import com.google.crypto.tink.subtle.Hkdf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the messaging jobs rest on, through EvbevanCore as MainActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own harness.
     */
    private val h = AppHarness()

    /**
     * Runs after every test, including one that fails.
     */
    @After fun stop() = h.stop()

    /**
     * The order matters: the state is seeded, then the app is started, then the peers are added
     * through the running core. This way every peer is a contact before any of its envelopes is
     * handled.
     */
    private fun startWith(vararg peers: TestPeer) {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        h.start()
        runBlocking { peers.forEach { EvbevanCore.addContactFromCard(it.card) } }
    }

    /**
     * Throws if no identity is set; startWith always seeds one first.
     */
    private val me get() = EvbevanCore.state.identity!!
    /**
     * Only the peer's incoming texts count, so Ada's own outgoing copies never enter the checked
     * list.
     */
    private fun texts(peer: TestPeer) = EvbevanCore.state.messages.filter { it.peerId == peer.id.peerId && !it.outgoing }.map { it.text }

    /**
     * Polls f every 50 ms for up to 10 seconds and returns its first non-null result. A null means
     * not yet. On timeout it fails the test, naming what it waited for.
     */
    private fun <T> eventually(what: String, f: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) { f()?.let { return it }; Thread.sleep(50) }
        error("timed out waiting for $what")
    }

    @Test
    fun envelopesAreCheckedAndRepeatsDropped() {
        val bob = TestPeer(h.url, "Bob")
        val eve = TestPeer(h.url, "Eve")
        startWith(bob)
        // The very same envelope is handled twice just below; only one stored "once" may remain.
        val env = bob.sendTo(me, MessagePayload(type = "text", text = "once"))
        runBlocking {
            EvbevanCore.handleIncoming(env)
            EvbevanCore.handleIncoming(env)
            // Bob's id on an envelope Eve signed, one addressed to someone else, and a stranger's.
            val forged = eve.sendTo(me, MessagePayload(type = "text", text = "forged")).copy(from = bob.id.peerId)
            EvbevanCore.handleIncoming(forged.copy(id = "f1"))
            // Checked at once, because the later envelopes overwrite lastError.
            assertEquals(Loc.msgDiscardedCrypto("Bob"), EvbevanCore.lastError.value)
            // Bob's envelope is sealed to Eve's key, so it is not addressed to Ada and must leave
            // no message.
            EvbevanCore.handleIncoming(bob.send(eve.id.peerId, eve.id.xPub, MessagePayload(type = "text", text = "not mine")))
            // Handled last so that lastError at the end reports this unknown sender, named by the
            // first 8 characters of its peer id.
            EvbevanCore.handleIncoming(eve.sendTo(me, MessagePayload(type = "text", text = "stranger")))
        }
        assertEquals(listOf("once"), texts(bob))
        assertTrue(EvbevanCore.state.messages.none { it.text == "stranger" || it.text == "forged" })
        assertEquals(Loc.msgIgnoredUnknown(eve.id.peerId.take(8)), EvbevanCore.lastError.value)
    }

    @Test
    fun outboxKeepsAMessageUntilANodeTakesIt() {
        val bob = TestPeer(h.url, "Bob")
        startWith(bob)
        // With the node down the send cannot be delivered, so the message has to stay queued.
        h.node.stop()
        EvbevanCore.sendText(bob.id.peerId, "later", null)
        // The message is stored a moment before it is queued.
        val msg = eventually("queued") { EvbevanCore.state.messages.firstOrNull { it.text == "later" }?.takeIf { m -> EvbevanCore.state.outbox.any { it.id == m.id } } }
        assertFalse(msg.sent)
        // A new node on the harness port, which is the text after the last colon of its URL, so
        // the core reaches it at the same address.
        RendezvousNode().start(h.url.substringAfterLast(':').toInt())
        // The ratchet handshakes started by the send may queue their hellos a moment later.
        eventually("outbox flushed") { runBlocking { EvbevanCore.flushOutbox() }; EvbevanCore.state.outbox.takeIf { it.isEmpty() } }
        // Delivery through the flush marks the stored copy as sent.
        assertTrue(EvbevanCore.state.messages.first { it.text == "later" }.sent)
    }

    /** Bob publishes a prekey; Ada's first message opens a double-ratchet session on it and both sides step it. */
    @Test
    fun doubleRatchetOpensOnThePeersPrekeyAndStepsBothWays() {
        val bob = TestPeer(h.url, "Bob")
        // Bob's prekey pair. The private half stays in the test so that it can play Bob's side.
        val (pkPriv, pkPub) = DoubleRatchet.x25519KeyPair()
        val ts = System.currentTimeMillis()
        // Signed with Bob's identity over the prekey id, the public key and the timestamp.
        val bundle = PrekeyBundle(bob.id.peerId, "pk1", B64.enc(pkPub), ts, CryptoEngine.signPrekey(bob.id, "pk1", B64.enc(pkPub), ts))
        // Published before Ada starts, so her first send can find it.
        runBlocking { RendezvousClient(RendezvousClient.defaultHttp()).publishPrekey(h.url, bundle) }
        startWith(bob)
        EvbevanCore.sendText(bob.id.peerId, "first", null)
        // The first dr envelope carries the session-opening fields: the prekey id and Ada's
        // ephemeral key.
        val dr = eventually("dr message") { bob.inbox().map { it.second }.firstOrNull { it.type == "dr" } }
        assertEquals("pk1", dr.drPkId)
        val eph = B64.dec(dr.drInitEph!!)
        // Bob rebuilds the session id from Ada's ephemeral key and his prekey and cuts it to 16
        // bytes. The session key is then derived by HKDF over their DH secret, with that id as
        // salt and the label as info, giving 32 bytes.
        val sid = SymmetricRatchet.sessionId(eph, pkPub).copyOf(16)
        val sk = Hkdf.computeHkdf("HMACSHA256", DoubleRatchet.dh(pkPriv, eph), sid, "evbevan-dr1-sk".toByteArray(), 32)
        // Bob starts as the receiver of the first message, from the shared key and his prekey
        // pair.
        val bobState = DoubleRatchet.initBob(sid, sk, pkPriv, pkPub)
        // Decrypts one dr payload with Bob's state, which steps that state, and parses the inner
        // payload. Calls must follow the send order.
        fun open(p: MessagePayload) = EvbevanCore.json.decodeFromString(MessagePayload.serializer(), DoubleRatchet.ratchetDecrypt(bobState,
            DoubleRatchet.Message(DoubleRatchet.Header(B64.dec(p.drDh!!), p.drPn!!, p.drN!!), B64.dec(p.drNonce!!), B64.dec(p.drData!!))).decodeToString())
        assertEquals("first", open(dr).text)

        // Bob's reply moves his ratchet on, so Ada's next message must follow that step.
        val m = DoubleRatchet.ratchetEncrypt(bobState, EvbevanCore.json.encodeToString(MessagePayload.serializer(), MessagePayload(type = "text", text = "reply")).toByteArray())
        val reply = bob.sendTo(me, MessagePayload(type = "dr", drSid = B64.enc(sid), drDh = B64.enc(m.header.dh), drPn = m.header.pn, drN = m.header.n,
            drNonce = B64.enc(m.nonce), drData = B64.enc(m.ct)))
        runBlocking { EvbevanCore.handleIncoming(reply) }
        assertEquals(listOf("reply"), texts(bob))

        EvbevanCore.sendText(bob.id.peerId, "second", null)
        val next = eventually("second dr message") { bob.inbox().map { it.second }.firstOrNull { it.type == "dr" } }
        assertNull("once answered, no more first-message fields", next.drInitEph)
        // Opened with the same state, which shows that Ada stepped her side after reading the
        // reply.
        assertEquals("second", open(next).text)
    }

    /** Without a prekey Ada's sr_hello, answered by Bob, sets up a symmetric ratchet; a replayed step is dropped. */
    @Test
    fun symmetricRatchetStartsFromHellosAndDropsReplays() {
        val bob = TestPeer(h.url, "Bob")
        startWith(bob)
        // No prekey is published for Bob, so the send goes out as an sr_hello together with the
        // plain text.
        EvbevanCore.sendText(bob.id.peerId, "plain", null)
        val got = ArrayList<MessagePayload>()
        // Payloads gather in got across polls, so a hello and a text fetched in different rounds
        // are both seen.
        val hello = eventually("sr_hello and the text") {
            got += bob.inbox().map { it.second }; got.firstOrNull { it.type == "sr_hello" }?.takeIf { got.any { it.type == "text" } }
        }
        assertEquals("plain", got.first { it.type == "text" }.text)
        val adaPub = B64.dec(hello.srEph!!)
        val (bPriv, bPub) = SymmetricRatchet.x25519KeyPair()
        // Bob derives the session id and two chains from the shared secret. The public keys are
        // compared byte by byte to pick which chain each side sends on.
        val sid = SymmetricRatchet.sessionId(bPub, adaPub)
        val (left, right) = SymmetricRatchet.deriveChains(SymmetricRatchet.dh(bPriv, adaPub), sid)
        // The first differing byte decides, read unsigned. For 0x10 against 0xF0, the signed value
        // of 0xF0 would be -16 and look smaller. Masking with 0xff gives 16 < 240, so Bob sends on
        // left.
        val bobSmaller = bPub.zip(adaPub).first { it.first != it.second }.let { (a, b) -> (a.toInt() and 0xff) < (b.toInt() and 0xff) }
        val (bobSend, bobRecv) = if (bobSmaller) left to right else right to left
        // Bob's answering hello completes the handshake on Ada's side.
        runBlocking { EvbevanCore.handleIncoming(bob.sendTo(me, MessagePayload(type = "sr_hello", srEph = B64.enc(bPub)))) }

        EvbevanCore.sendText(bob.id.peerId, "sealed", null)
        val sr = eventually("sr message") { bob.inbox().map { it.second }.firstOrNull { it.type == "sr" } }
        // Ada's first sealed message is step 0 on Bob's receiving chain. No skipped keys are held,
        // hence the empty map.
        val k = SymmetricRatchet.recvKey(bobRecv, 0, emptyMap(), sr.srN!!)
        // Decryption also takes the session id and the step number.
        val inner = SymmetricRatchet.dec(k.mk!!, sid, sr.srN!!, B64.dec(sr.srNonce!!), B64.dec(sr.srData!!))
        assertEquals("sealed", EvbevanCore.json.decodeFromString(MessagePayload.serializer(), inner.decodeToString()).text)

        // The first step of Bob's sending chain gives the key for step 0.
        val (mk, _) = SymmetricRatchet.step(bobSend)
        val (nonce, ct) = SymmetricRatchet.enc(mk, sid, 0, EvbevanCore.json.encodeToString(MessagePayload.serializer(), MessagePayload(type = "text", text = "back")).toByteArray())
        val wrapped = MessagePayload(type = "sr", srSid = B64.enc(sid), srN = 0, srNonce = B64.enc(nonce), srData = B64.enc(ct))
        runBlocking {
            // The identical step-0 payload comes twice; only one "back" may be stored.
            EvbevanCore.handleIncoming(bob.sendTo(me, wrapped))
            EvbevanCore.handleIncoming(bob.sendTo(me, wrapped))
        }
        assertEquals(listOf("back"), texts(bob))
    }
}
