package com.evbevan.app

import com.evbevan.app.call.CallPhase
import com.evbevan.app.call.CallSas
import com.evbevan.app.call.CallUiState
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.wallet.Bip39English
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallRulesTest {
    private val h = AppHarness()

    @After fun stop() = h.stop()

    @Test
    fun theSasIsTheSameOnBothSidesAndChangesWithAnotherFingerprint() {
        val a = CallSas.fingerprintFromSdp("v=0\r\na=fingerprint:sha-256 " + List(32) { "ab" }.joinToString(":") + "\r\n")!!
        assertEquals("sha-256 " + "AB".repeat(32), a)
        val b = "sha-256 " + "CD".repeat(32)
        val code = CallSas.code(a, b, "call-1")!!
        assertEquals(code, CallSas.code(b, a, "call-1"))
        assertTrue(code.first.size == 4 && code.first.all { it in Bip39English.ORDERED } && code.second.matches(Regex("\\d{5}")))
        assertNotEquals(code, CallSas.code(a, "sha-256 " + "EF".repeat(32), "call-1"))
        assertNull("one end alone has no code", CallSas.code(a, a, "call-1"))
    }

    private fun ada() {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        EvbevanCore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aDirectCallStartsWithoutServersUntilTheCacheHoldsTheNodesAndARelayOnlyOneFetchesThem() = runBlocking {
        ada()
        assertEquals(emptyList<Any>(), EvbevanCore.iceForNewCall())
        val turn = listOf("turn:127.0.0.1:3478?transport=udp", "turns:127.0.0.1:443?transport=tcp")
        assertTrue(EvbevanCore.iceForNewCall(turnOnly = true).any { it.urls == turn && it.password.isNotEmpty() })
        EvbevanCore.refreshIceCache()
        assertTrue(EvbevanCore.iceCacheAt > 0 && EvbevanCore.iceForNewCall().any { it.urls == turn })
    }

    @Test
    fun theTimeoutAndTheReconnectGraceEndOnlyTheCallThatStillWaits() = runTest {
        val bob = TestPeer(h.url, "Bob")
        ada()
        runBlocking { EvbevanCore.addContactFromCard(bob.card) }
        fun call(id: String, phase: CallPhase) { EvbevanCore.callState.value = CallUiState(id, bob.id.peerId, "Bob", phase, incoming = false) }
        fun now() = EvbevanCore.callState.value!!.let { it.phase to it.endReason }

        call("c1", CallPhase.OUTGOING)
        armCallTimeout("c1")
        assertEquals(CallPhase.ENDED to "timeout", now())
        assertEquals("no_answer", EvbevanCore.state.messages.last { it.type == "call" }.callOutcome)
        call("c2", CallPhase.ACTIVE)
        armCallTimeout("c2")
        assertEquals(CallPhase.ACTIVE to null, now())

        call("c3", CallPhase.RECONNECTING)
        onCallTrouble("c3")
        advanceUntilIdle()
        assertEquals(CallPhase.ENDED to "network", now())
        call("c4", CallPhase.RECONNECTING)
        onCallTrouble("c4")
        call("c4", CallPhase.ACTIVE)
        advanceUntilIdle()
        assertEquals(CallPhase.ACTIVE to null, now())
    }
}
