/*
 * Checks the wallet's core rules by calling WalletEngine, EthEngine, Wif and SolEngine directly,
 * with no UI. It covers key derivation from the standard twelve-word mnemonic, address validation,
 * seed diagnosis, coin selection and the Solana fee reserve. WalletEngine keeps a loaded wallet
 * between calls, so the derivation test resets it before and after use. The Solana test points
 * EthEngine's node list at a local ChainNode and turns public RPCs off, then restores both in a
 * finally block.
 */
package com.evbevan.app

import com.evbevan.app.wallet.EthEngine
import com.evbevan.app.wallet.SolEngine
import com.evbevan.chains.ChainNode
import kotlinx.coroutines.runBlocking
import java.math.BigInteger
import com.evbevan.app.wallet.WalletEngine
import com.evbevan.app.wallet.WalletEngine.SeedProblem
import com.evbevan.app.wallet.Wif
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the wallet rests on: standard key vectors, address checks, seed checks and coin selection. */
class WalletRulesTest {
    /**
     * The standard all-"abandon" test mnemonic, whose checksum word is "about"; the other tests
     * derive from it too.
     */
    private val abandon = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"

    @Test
    fun bip84AndEthVectorsOfTheStandardMnemonic() {
        // WalletEngine holds its loaded wallet and address counter between calls, so it is cleared
        // first to make the first newAddress return receive index 0.
        WalletEngine.reset()
        WalletEngine.ensureLoaded(abandon, false)
        // Each newAddress call steps to the next receive index: index 0 here, index 1 on the next
        // line.
        assertEquals("bc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu", WalletEngine.newAddress())
        assertEquals("bc1qnjg0jd8228aq7egyzacy8cys3knf9xvrerkf9g", WalletEngine.newAddress())
        val account = EthEngine.derivePrivAndChain(abandon, WalletEngine.accountPath(false))
        // childKey(account, 1, 0) is the first change key; its P2WPKH script is 0x00 0x14 followed
        // by the 20-byte key hash, so copyOfRange(2, 22) takes just the witness program.
        assertEquals("bc1q8c6fshw2dlwun7ekn9qwf37cu2rn755upcp6el",
            WalletEngine.segwitAddress(false, 0, WalletEngine.childKey(account, 1, 0).script.copyOfRange(2, 22)))
        assertEquals("zprvAdG4iTXWBoARxkkzNpNh8r6Qag3irQB8PzEMkAFeTRXxHpbF9z4QgEvBRmfvqWvGp42t42nvgGpNgYSJA9iefm1yYNZKEm7z6qUWCroSQnE",
            Wif.accountZprv(abandon, false))
        assertEquals("KyZpNDKnfs94vbrwhJneDi77V6jF64PWPF8x5cdJb8ifgg2DUc9d", Wif.receiveWif(abandon, 0, false))
        assertEquals("73c5da0a", Wif.masterFingerprint(abandon))
        assertTrue(EthEngine.selfTest())
        assertEquals("0x9858EfFD232B4033E47d90003D41EC34EcaEda94", EthEngine.addressFor(abandon))
        // Cleared again so later tests do not start with this mnemonic loaded.
        WalletEngine.reset()
    }

    @Test
    fun addressChecksFollowBech32AndTheNetwork() {
        val main = "bc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu"
        assertTrue(WalletEngine.isValidAddress(main, false))
        assertTrue("upper case is the same address", WalletEngine.isValidAddress(main.uppercase(), false))
        assertFalse("one changed character breaks the checksum", WalletEngine.isValidAddress(main.replace("306fyu", "306fyv"), false))
        assertFalse("mixed case", WalletEngine.isValidAddress("bc1Qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu", false))
        assertFalse("a mainnet address on testnet", WalletEngine.isValidAddress(main, true))
        // Version 1 (taproot) takes bech32m (BIP-350): the BIP-86 address of the same words.
        val taproot = "bc1p5cyxnuxmeuwuvkwfem96lqzszd02n6xdcjrs20cac6yqjjwudpxqkedrcr"
        // decodeSegwit returns (witness version, program), or null when the address does not
        // decode.
        assertEquals(1, WalletEngine.decodeSegwit(taproot, false)!!.first)
        val prog = WalletEngine.decodeSegwit(main, false)!!.second
        // Decoding and re-encoding a version 0 program gives back the same address.
        assertEquals(main, WalletEngine.segwitAddress(false, 0, prog))
        // The testnet flag switches only the human-readable part, so the same program encodes as
        // "tb1q…".
        assertTrue(WalletEngine.segwitAddress(true, 0, prog).startsWith("tb1q"))
        assertTrue("legacy P2PKH", WalletEngine.isValidAddress("1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2", false))
        assertTrue("legacy P2SH", WalletEngine.isValidAddress("3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy", false))
        assertFalse(WalletEngine.isValidAddress("1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN3", false))
    }

    @Test
    fun seedChecksNameTheWordTheCountOrTheChecksum() {
        assertNull(WalletEngine.seedProblem(abandon))
        // Surrounding spaces, runs of spaces and upper case are all normalised before the words
        // are checked.
        assertNull("spaces and case are forgiven", WalletEngine.seedProblem("  " + abandon.uppercase().replace(" ", "   ")))
        val typo = WalletEngine.seedProblem(abandon.replace("about", "abuot")) as SeedProblem.UnknownWord
        assertEquals("abuot", typo.word)
        assertTrue(typo.suggestions.contains("about"))
        // Dropping the first word leaves 11 valid words, which is reported as a count problem, not
        // a checksum problem.
        assertEquals(SeedProblem.BadCount(11), WalletEngine.seedProblem(abandon.substringAfter(' ')))
        // Twelve known words whose last word does not carry the right checksum bits.
        assertEquals(SeedProblem.BadChecksum, WalletEngine.seedProblem(abandon.replace("about", "abandon")))
        val fresh = WalletEngine.newMnemonic()
        assertEquals(12, fresh.split(' ').size)
        assertNull(WalletEngine.seedProblem(fresh))
    }

    @Test
    fun coinSelectionCoversAmountAndFeeAndKeepsChangeAboveDust() {
        // 2 P2WPKH inputs, 2 outputs: 209 vB, 418 sats at 2 sat/vB.
        val both = WalletEngine.plan(listOf(50_000, 100_000), 120_000, 2f, 22, false)!!
        // Inputs are reported as indices into the value list, largest coin first: 100,000 (index
        // 1), then 50,000 (index 0).
        assertEquals(listOf(1, 0), both.inputs)
        assertEquals(418L, both.fee)
        // 150,000 in, minus 120,000 sent, minus the 418 fee, leaves 29,582 in change.
        assertEquals(150_000L - 120_000 - 418, both.change)
        assertEquals("the largest coin alone suffices", listOf(1), WalletEngine.plan(listOf(50_000, 100_000), 30_000, 2f, 22, false)!!.inputs)
        // Change under the dust limit goes to the fee.
        val noChange = WalletEngine.plan(listOf(10_000), 9_600, 1f, 22, false)!!
        assertEquals(0L, noChange.change)
        assertEquals(400L, noChange.fee)
        // 9,900 leaves only 100 sats, which is less than the fee for one input.
        assertNull("insufficient funds", WalletEngine.plan(listOf(10_000), 9_900, 1f, 22, false))
        assertNull("insufficient funds", WalletEngine.plan(listOf(10_000, 5_000), 20_000, 1f, 22, false))
        // With drain set, the amount argument is ignored and everything, less the fee, is sent to
        // a single output.
        val drain = WalletEngine.plan(listOf(10_000, 5_000), 0, 1f, 22, true)!!
        // With one output instead of two, the size falls from 209 to 178 vB (one P2WPKH output is
        // 31 vB), so 15,000 minus 178 sats at 1 sat/vB is sent.
        assertEquals(15_000L - 178, drain.amount)
        assertEquals(0L, drain.change)
    }

    @Test
    fun aSolanaSendKeepsTheFeeReserve() {
        val node = ChainNode()
        val proxies = EthEngine.nodeProxyBases
        // SolEngine's RPC calls go through EthEngine.nodeProxyBases, so pointing it at the local
        // node, with public RPCs off, keeps every call on this node.
        EthEngine.nodeProxyBases = listOf(node.start())
        EthEngine.publicRpcs = false
        try {
            val from = SolEngine.addressFor(abandon)
            val to = SolEngine.addressFor(WalletEngine.newMnemonic())
            // One lamport short: 0.001 SOL is 1,000,000 lamports, and 5,000 more are needed for
            // the fee, which makes 1,005,000.
            node.solFund(from, 1_004_999)
            // sendSolBody checks the cached balance in EvbevanCore, so that value is set to match
            // the node.
            EvbevanCore.solBalance.value = BigInteger.valueOf(1_004_999)
            runBlocking { EvbevanCore.sendSolBody(to, "0.001", abandon) }
            // The shortfall is reported through solSendError, and nothing is broadcast.
            assertEquals("0.001 SOL needs 5000 lamports more", "sol-funds", EvbevanCore.solSendError.value)
            assertTrue(node.solBroadcasts.isEmpty())
            // The missing lamport is added, and the cached balance and the old error are updated
            // to match.
            node.solFund(from, 1)
            EvbevanCore.solBalance.value = BigInteger.valueOf(1_005_000)
            EvbevanCore.solSendError.value = null
            runBlocking { EvbevanCore.sendSolBody(to, "0.001", abandon) }
            assertNull(EvbevanCore.solSendError.value)
            assertEquals(1_000_000L, node.solBalance(to))
            // 1,005,000 minus 1,000,000 sent minus the 5,000 fee leaves the sender at exactly
            // zero.
            assertEquals(0L, node.solBalance(from))
        } finally {
            node.stop()
            // Restored in finally so a failed assertion does not leave other tests talking to a
            // stopped node.
            EthEngine.nodeProxyBases = proxies
            EthEngine.publicRpcs = true
        }
    }
}

