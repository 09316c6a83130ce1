/*
 * Checks group rules by feeding the core signed envelopes from test peers for group g1, then
 * reading the group and the stored messages back. from wraps any payload in g1 and has it handled
 * at once. state builds a group_state naming members, creator and admins, so each step's effect
 * can be checked before the next. One test opens what each member got for a group text: a
 * double-ratchet copy for the member with a published prekey, and a plain padded one for the
 * member without. The others cover who may create, change, remove from and delete in a group.
 */
package com.evbevan.app

import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.crypto.DoubleRatchet
import com.evbevan.app.crypto.SymmetricRatchet
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.PrekeyBundle
import com.evbevan.app.net.RendezvousClient
import com.google.crypto.tink.subtle.Hkdf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the group jobs rest on, through EvbevanCore as MainActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class GroupRulesTest {
    private val h = AppHarness()
    private val me get() = EvbevanCore.state.identity!!
    /**
     * Read fresh on each use, so it is null once the group is gone.
     */
    private val g get() = EvbevanCore.group("g1")

    @After fun stop() = h.stop()

    private fun startWith(vararg peers: TestPeer) {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        h.start()
        runBlocking { peers.forEach { EvbevanCore.addContactFromCard(it.card) } }
    }

    private fun member(p: TestPeer) = GroupMember(p.id.peerId, p.name, p.id.xPub, p.id.edPub)
    private fun ada() = GroupMember(me.peerId, "Ada", me.xPub, me.edPub)

    /**
     * Every payload is set to g1 and handled synchronously, so checks right after see its effect.
     */
    private fun from(p: TestPeer, payload: MessagePayload) = runBlocking { EvbevanCore.handleIncoming(p.sendTo(me, payload.copy(groupId = "g1"))) }

    /**
     * The sender counts as creator unless another is named; admins are given by peer id.
     */
    private fun state(p: TestPeer, members: List<GroupMember>, name: String = "Trip", creator: TestPeer = p, admins: List<TestPeer> = emptyList()) =
        from(p, MessagePayload(type = "group_state", groupName = name, groupMembers = members, groupCreator = creator.id.peerId,
            groupAdmins = admins.map { it.id.peerId }))

    /**
     * Polls f every 50 ms for up to 10 seconds and returns its first non-null result, or fails
     * naming what it waited for.
     */
    private fun <T> eventually(what: String, f: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) { f()?.let { return it }; Thread.sleep(50) }
        error("timed out waiting for $what")
    }

    /** Bob has a prekey and gets the group text in a double-ratchet session; Carol has none and gets it padded. */
    @Test
    fun eachMemberGetsTheWrapItsSessionAllows() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val (pkPriv, pkPub) = DoubleRatchet.x25519KeyPair()
        val ts = System.currentTimeMillis()
        // Only Bob has a published prekey.
        runBlocking {
            RendezvousClient(RendezvousClient.defaultHttp())
                .publishPrekey(h.url, PrekeyBundle(bob.id.peerId, "pk1", B64.enc(pkPub), ts, CryptoEngine.signPrekey(bob.id, "pk1", B64.enc(pkPub), ts)))
        }
        startWith(bob, carol)
        val gid = EvbevanCore.createGroup("Trip", listOf(bob.id.peerId, carol.id.peerId))!!
        EvbevanCore.sendGroupText(gid, "hello group", null, null)
        val atBob = ArrayList<MessagePayload>()
        val atCarol = ArrayList<MessagePayload>()
        eventually("both get it") {
            atBob += bob.inbox().map { it.second }; atCarol += carol.inbox().map { it.second }
            // Bob must get at least two dr messages, the text and the group state, and Carol must
            // get the plain text.
            true.takeIf { atBob.count { it.type == "dr" } >= 2 && atCarol.any { it.type == "text" } }
        }
        val plain = atCarol.first { it.type == "text" }
        assertEquals("hello group" to gid, plain.text to plain.groupId)
        // The plain payload's JSON is padded to a multiple of 256 characters, such as 512 or 768.
        assertEquals(0, EvbevanCore.json.encodeToString(MessagePayload.serializer(), plain).length % 256)
        assertTrue("nothing reaches Bob outside his session", atBob.none { it.type in setOf("text", "group_state") })

        // Only the first dr message carries Ada's ephemeral key; Bob's session is rebuilt from it.
        val first = atBob.first { it.type == "dr" && it.drInitEph != null }
        val eph = B64.dec(first.drInitEph!!)
        val sid = SymmetricRatchet.sessionId(eph, pkPub).copyOf(16)
        val st = DoubleRatchet.initBob(sid, Hkdf.computeHkdf("HMACSHA256", DoubleRatchet.dh(pkPriv, eph), sid, "evbevan-dr1-sk".toByteArray(), 32), pkPriv, pkPub)
        // Sorted by step number so the ratchet opens the messages in order.
        val opened = atBob.filter { it.type == "dr" }.sortedBy { it.drN }.map { p ->
            EvbevanCore.json.decodeFromString(MessagePayload.serializer(), DoubleRatchet.ratchetDecrypt(st,
                DoubleRatchet.Message(DoubleRatchet.Header(B64.dec(p.drDh!!), p.drPn!!, p.drN!!), B64.dec(p.drNonce!!), B64.dec(p.drData!!))).decodeToString())
        }
        // Both wraps carry the same message id.
        assertEquals(plain.msgId, opened.single { it.type == "text" }.msgId)
        assertEquals(gid, opened.single { it.type == "group_state" }.groupId)
    }

    @Test
    fun aGroupStateCountsFromItsAdminsAndOneWithoutUsTakesTheGroupAway() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val dave = TestPeer(h.url, "Dave")
        startWith(bob, carol)
        // Carol names Bob as creator, but only the creator may bring a new group.
        state(carol, listOf(member(bob), ada()), creator = bob)
        assertNull("only its creator brings a new group", g)
        state(bob, listOf(member(bob), ada(), member(carol)), admins = listOf(carol))
        assertEquals("Trip", g!!.name)
        // A co-admin renames and adds, but who the co-admins are stays the creator's call.
        state(carol, listOf(member(bob), ada(), member(carol), member(dave)), name = "Trip 2", creator = bob)
        // Carol's state listed no admins, yet the admin list is still Carol.
        assertEquals("Trip 2" to listOf(carol.id.peerId), g!!.name to g!!.admins)
        // Dave is no contact, but a member: his text lands. A plain member's state changes nothing.
        from(dave, MessagePayload(type = "text", text = "hi", msgId = "d1"))
        assertEquals("Dave", EvbevanCore.state.messages.single { it.id == "d1" }.senderName)
        // Dave is a member but not an admin, so his state is ignored and the four members stay.
        state(dave, listOf(member(dave), ada()), name = "mine")
        assertEquals(4, g!!.members.size)
        // A state from the creator that leaves Ada out removes the group and its messages.
        state(bob, listOf(member(bob), member(carol)))
        assertNull(g)
        assertTrue(EvbevanCore.state.messages.none { it.groupId == "g1" })
    }

    @Test
    fun removalAndLeaveChangeOnlyWhatTheirSenderMay() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val eve = TestPeer(h.url, "Eve")
        startWith(bob, carol)
        state(bob, listOf(member(bob), ada(), member(carol)), admins = listOf(carol))
        // Eve is no member of g1.
        from(eve, MessagePayload(type = "text", text = "let me in", msgId = "e1"))
        assertTrue("a stranger's group text is dropped", EvbevanCore.state.messages.none { it.id == "e1" })
        from(bob, MessagePayload(type = "text", text = "mine", msgId = "b1"))
        // Carol, an admin, tries to delete Bob's message.
        from(carol, MessagePayload(type = "delete", ids = listOf("b1")))
        assertTrue("a member deletes only its own", EvbevanCore.state.messages.any { it.id == "b1" })
        // Leaving takes Carol out of both members and admins.
        from(carol, MessagePayload(type = "group_leave"))
        assertEquals(listOf(bob.id.peerId, me.peerId) to emptyList<String>(), g!!.members.map { it.peerId } to g!!.admins)
        from(carol, MessagePayload(type = "group_remove"))
        assertEquals("one who left removes nothing", 2, g!!.members.size)
        // The creator's group_remove takes the group away, along with its messages.
        from(bob, MessagePayload(type = "group_remove"))
        assertNull(g)
        assertTrue(EvbevanCore.state.messages.none { it.id == "b1" })
    }
}
