package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.proximity.Fragmenter
import com.evbevan.app.proximity.ProximityPacket
import com.evbevan.app.proximity.ProximityPrivatePacket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the mesh rests on: signed room packets, sealed private ones, the ttl that relays rewrite, fragments. */
class ProximityRulesTest {
    private val bob = CryptoEngine.generateIdentity()
    private val ada = CryptoEngine.generateIdentity()

    @Test
    fun roomPacketIsSignedAndItsTtlRewritable() {
        val p = ProximityPacket.build(bob, "Bob", "hello")
        val m = ProximityPacket.decode(p)!!
        // A freshly built room packet starts with ttl 6.
        assertEquals(listOf(6, "Bob", "hello"), listOf(m.ttl, m.senderName, m.text))
        // The ttl lies outside the signature: a relay's lower one still verifies.
        assertEquals(5, ProximityPacket.decode(ProximityPacket.withTtl(p, 5))!!.ttl)
        // A changed text, or a key that did not sign, fails.
        assertNull(ProximityPacket.decode(p.copyOf().also { it[it.size - 65]++ }))
        assertNull(ProximityPacket.decode(p.copyOf().also { it[19]++ }))
    }

    @Test
    fun privatePacketOpensOnlyForItsRecipient() {
        // The packet is addressed by the recipient's peer id, taken from both of its public keys.
        val p = ProximityPrivatePacket.build(bob, ada.xPub, CryptoEngine.peerIdRawFor(ada.xPub, ada.edPub), "psst")
        assertTrue(ProximityPrivatePacket.matches(p) && !ProximityPrivatePacket.matches(ProximityPacket.build(bob, "Bob", "x")))
        val env = ProximityPrivatePacket.decode(ProximityPrivatePacket.withTtl(p, 1))!!
        assertEquals(1, env.ttl)
        assertEquals("psst", ProximityPrivatePacket.open(env, ada)!!.text)
        assertNull(ProximityPrivatePacket.open(env, CryptoEngine.generateIdentity()))
        // Any sealed byte changed breaks the sender's signature.
        assertNull(ProximityPrivatePacket.decode(p.copyOf().also { it[it.size - 65]++ }))
    }

    @Test
    fun fragmentsReassembleInAnyOrderAndPacketsStayApart() {
        val a = ByteArray(1000) { it.toByte() }
        val b = ByteArray(300) { (it * 7).toByte() }
        val fa = Fragmenter.fragment(a, 20)
        val fb = Fragmenter.fragment(b, 20)
        // 77 fragments of at most 20 bytes carry 13 payload bytes each: 76 × 13 = 988 < 1000 ≤ 77
        // × 13. That leaves 7 bytes per fragment for the header.
        assertTrue(fa.size == 77 && fa.all { it.size <= 20 })
        val r = Fragmenter.Reassembler()
        // A's fragments backwards with one repeated, interleaved with B's.
        val order = fa.reversed().let { it.take(10) + it[5] + it.drop(10) }
        // B's 24 fragments (300 / 13 rounded up) are all offered within the first 48 offers, while
        // A's last fragment comes last. So B is reassembled first, and the empty arrays padding
        // B's side yield nothing.
        val out = order.zip(fb + List(order.size - fb.size) { ByteArray(0) })
            .flatMap { (x, y) -> listOf(x, y) }.mapNotNull(r::offer)
        assertEquals(2, out.size)
        assertArrayEquals(b, out[0])
        assertArrayEquals(a, out[1])
        // Counts live in one byte: a packet needing more than 255 fragments is not sent.
        assertTrue(Fragmenter.fragment(ByteArray(256 * 13), 20).isEmpty())
    }
}
