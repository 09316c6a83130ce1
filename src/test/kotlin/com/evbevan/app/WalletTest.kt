/*
 * Drives the Crypto tab and the chat's coin tip end to end through MainActivity, under
 * Robolectric. AppHarness seeds the saved LocalState, starts the activity, and serves a local
 * Electrum server, EVM and Solana chains and a rendezvous node. Each test taps through the Compose
 * semantics tree with a SceneDriver, waits for EvbevanCore's state flows to settle, then checks
 * what those servers received. Broadcast Bitcoin transactions are checked independently:
 * verifiesAndPays parses the raw bytes and verifies each input's ECDSA signature over its BIP-143
 * digest with Bouncy Castle.
 */
package com.evbevan.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.wallet.EthEngine
import com.evbevan.app.wallet.SolEngine
import com.evbevan.app.wallet.WalletEngine
import com.evbevan.app.wallet.Wif
import com.evbevan.node.RendezvousNode
import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.sec.SECNamedCurves
import org.bouncycastle.crypto.digests.RIPEMD160Digest
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import kotlin.concurrent.thread

/** The Crypto tab and the chat's coin tip, through MainActivity, against the chain stand-ins. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * One harness per test; stop() after each test shuts down the activity and its servers.
     */
    private val h = AppHarness()
    private val abandon = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private val firstAddress = "bc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu"

    @After fun stop() = h.stop()

    /**
     * Seeds a fresh identity named Ada on top of the given state, then opens the Crypto tab; a
     * test passes the mnemonic and backup flag in s to start with a wallet.
     */
    private fun home(s: LocalState = LocalState()): SceneDriver {
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        val (_, ui) = h.start()
        ui.tap(ui.byText(Loc.tabCrypto))
        return ui
    }

    /** Clicks through the semantics tree, so a control below the fold is reached as a scroll would. */
    private fun SceneDriver.press(node: SemanticsNode) {
        // Walks up from the node to the nearest ancestor with a click action, because a text label
        // is often inside the clickable row rather than being clickable itself.
        generateSequence(node) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Lets the UI run a few frames so the state change from the click is shown before the next
        // lookup.
        idle(5)
    }

    private fun SceneDriver.press(text: String) = press(byText(text))

    private fun SceneDriver.has(text: String) = texts().contains(text)

    /** Types into the send dialog, reviews and confirms; the fees are read first. */
    private fun SceneDriver.send(to: String?, amount: String) {
        val fields = textFields()
        // In the send dialog the address field comes second to last and the amount field last;
        // passing null for to keeps the address already filled in, as the coin tip does.
        if (to != null) setText(fields[fields.size - 2], to)
        // textFields() is read again because setting the address can recompose the dialog.
        setText(textFields().last(), amount)
        press(Loc.walletReview)
    }

    @Test
    fun aCreatedWalletShowsItsTwelveWordsAndABitcoinAddress() {
        val ui = home()
        ui.press(Loc.walletCreate)
        // The generated mnemonic is read from the app state, and each word must then appear
        // numbered on screen as "1. word" and so on.
        val words = EvbevanCore.state.btcMnemonic!!.split(' ')
        assertEquals(12, words.size)
        words.forEachIndexed { i, w -> assertTrue(ui.has("${i + 1}. $w")) }
        ui.press(Loc.walletSeedDone)
        assertTrue(h.saved().btcSeedBackedUp)
        ui.press("Bitcoin")
        ui.waitFor("address") { EvbevanCore.walletAddress.value != null && ui.has(EvbevanCore.walletAddress.value!!) }
        assertTrue(EvbevanCore.walletAddress.value!!.startsWith("bc1q"))
        // The testnet switch is found as the sibling of its label that has a toggle state.
        ui.press(ui.byText(Loc.walletUseTestnet).parent!!.children.first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null })
        ui.waitFor("testnet address") { EvbevanCore.walletAddress.value?.startsWith("tb1q") == true }
        assertTrue(h.saved().btcTestnet)
        ui.savePng(File("target/screens/wallet.png"))
    }

    @Test
    fun restoredWalletSyncsSendsAndRefusesMoreThanItHas() {
        // The first two receive addresses of the mnemonic get 100,000 and 50,000 sats, so a
        // restored wallet must find both to show 0.0015 BTC.
        h.electrum.fund(WalletEngine.scriptFor(firstAddress, false)!!, 100_000)
        h.electrum.fund(WalletEngine.scriptFor("bc1qnjg0jd8228aq7egyzacy8cys3knf9xvrerkf9g", false)!!, 50_000)
        val ui = home()
        ui.press(Loc.walletRestoreButton)
        ui.setText(ui.textFields().last(), abandon.replace("about", "abuot"))
        // The unknown-word message names the typo and suggests the intended word in guillemets.
        assertTrue(ui.texts().any { it.startsWith(Loc.walletSeedUnknownWord("abuot")) && "«about»" in it })
        ui.press(Loc.restore)
        assertNull("a wrong word is refused", EvbevanCore.state.btcMnemonic)
        ui.setText(ui.textFields().last(), abandon.replace("about", "abandon"))
        assertTrue(ui.has(Loc.walletSeedBadChecksum))
        ui.press(Loc.restore)
        assertNull("a bad checksum is refused", EvbevanCore.state.btcMnemonic)
        ui.setText(ui.textFields().last(), abandon)
        ui.press(Loc.restore)
        assertEquals(abandon, EvbevanCore.state.btcMnemonic)

        ui.press("Bitcoin")
        // Two funded addresses give two Received lines in the history.
        ui.waitFor("balance and history") { ui.has("0.0015 BTC") && ui.texts().count { it == Loc.walletReceived } == 2 }
        assertTrue(ui.has(firstAddress))
        // 0.0015 BTC at 61,250 EUR is 91.875 EUR, shown as 91.88.
        assertTrue("prices from the node in EUR", ui.has("91.88 EUR") && ui.has("1 BTC = 61,250.00 EUR"))

        // A version 0 program of the bytes 1 to 20, so the output script to look for is 0x00 0x14
        // followed by those bytes.
        val dest = WalletEngine.segwitAddress(false, 0, ByteArray(20) { (it + 1).toByte() })
        ui.press(Loc.walletSend)
        // The send dialog is used only once the fee estimates have loaded.
        ui.waitFor("fee estimates") { ui.texts().any { "10.0 sat/vB" in it } }
        // 200,000 sats is more than the 150,000 balance.
        ui.send(dest, "200000")
        assertTrue("more than the balance is refused", ui.has(Loc.ethInsufficient))
        ui.send(dest, "120000")
        ui.press(Loc.walletConfirmSend)
        ui.waitFor("sent") { ui.has(Loc.walletSentOk) }
        assertEquals(1, h.electrum.broadcasts.size)
        // The broadcast is a hex string; it is turned back into raw bytes for verifiesAndPays.
        val tx = h.electrum.broadcasts.single().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        assertTrue(verifiesAndPays(tx, listOf(100_000L, 50_000L), byteArrayOf(0, 20) + ByteArray(20) { (it + 1).toByte() }, 120_000))
        // 2 inputs and 2 outputs at 10 sat/vB: 2090 sats of fee; the change comes back.
        ui.waitFor("balance after the send") { EvbevanCore.walletBalanceSats.value == 150_000L - 120_000 - 2_090 }
    }

    @Test
    fun aBitcoinSendIsNoErrorWhenTheSyncAfterItFails() {
        h.electrum.fund(WalletEngine.scriptFor(firstAddress, false)!!, 100_000)
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", btcMnemonic = abandon, btcSeedBackedUp = true))
        // An Electrum server in front of the stand-in that takes no connection once a transaction went out through it.
        val port = h.saved().electrumServers.single().substringAfterLast(':').toInt()
        // A relay on an ephemeral loopback port; it is written into the saved state before the app
        // starts, so all Electrum traffic goes through it.
        val front = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            while (true) {
                // When accept fails, which it does once front is closed, the loop ends and no new
                // connection is taken.
                val c = runCatching { front.accept() }.getOrNull() ?: break
                // Each client connection gets its own upstream socket, and requests and replies
                // are relayed one line at a time, one reply per request.
                thread(isDaemon = true) { runCatching { c.use { Socket("127.0.0.1", port).use { s ->
                    val (ask, answer) = c.getInputStream().bufferedReader() to s.getInputStream().bufferedReader()
                    while (true) {
                        val line = ask.readLine() ?: break
                        s.getOutputStream().write("$line\n".toByteArray())
                        val back = answer.readLine()
                        // The server socket is closed after the broadcast is forwarded but before
                        // its reply is passed back, so the send succeeds and any sync that opens a
                        // new connection afterwards fails.
                        if ("transaction.broadcast" in line) front.close()
                        c.getOutputStream().write("$back\n".toByteArray())
                    }
                } } } }
            }
        }
        // The state file is rewritten directly, not via seed, so that only the Electrum server
        // list changes.
        h.stateFile.writeText(EvbevanCore.json.encodeToString(LocalState.serializer(), h.saved().copy(electrumServers = listOf("tcp://127.0.0.1:${front.localPort}"))))
        val (_, ui) = h.start()
        ui.tap(ui.byText(Loc.tabCrypto))
        ui.press("Bitcoin")
        ui.waitFor("balance") { ui.has("0.001 BTC") }
        ui.press(Loc.walletSend)
        ui.waitFor("fee estimates") { ui.texts().any { "10.0 sat/vB" in it } }
        ui.send(WalletEngine.segwitAddress(false, 0, ByteArray(20) { 1 }), "50000")
        ui.press(Loc.walletConfirmSend)
        // The wait also covers walletSending going false, so the follow-up sync has finished
        // before the error is checked.
        ui.waitFor("sent") { ui.has(Loc.walletSentOk) && !EvbevanCore.walletSending.value }
        assertEquals(1, h.electrum.broadcasts.size)
        assertNull("the sync after it failed, not the send", EvbevanCore.walletSendError.value)
    }

    @Test
    fun aNodeWithBitcoinRatesAloneKeepsTheFiatPriceWhenTheFallbackHasNoBitcoin() {
        val data = Files.createTempDirectory("node-data").toFile()
        // This node knows Bitcoin's fiat rates but has an empty coin table.
        File(data, "price.json").writeText("""{"eur": 50000.0, "usd": 54000.0, "cny": 390000.0, "coins": {}}""")
        val node = RendezvousNode(data)
        val url = node.start()
        try {
            h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
            h.start()
            // The app's rendezvous list is replaced after start, so fetchBtcPrice asks this node
            // alone.
            EvbevanCore.mutate { copy(rendezvous = listOf(url)) }
            // The node's one coin sends the update on to the price service, which has no such route here.
            runBlocking { fetchBtcPrice() }
            // The EUR rate comes from the node's file, with a delta of 0.0 because it must match
            // exactly.
            assertEquals(50_000.0, EvbevanCore.btcPriceFiat.value, 0.0)
        } finally { node.stop() }
    }

    @Test
    fun ethereumAddressIsTheStandardOneAndASendIsSignedByIt() {
        val eth = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94"
        // 10^18 wei is 1 ETH, the balance the screen must show.
        h.chains.evmFund("eth", eth, BigInteger.TEN.pow(18))
        val ui = home(LocalState(btcMnemonic = abandon, btcSeedBackedUp = true))
        ui.press("Ethereum")
        ui.waitFor("address and balance") { ui.has(eth) && ui.has("1 ETH") }
        ui.press(Loc.walletSend)
        val to = "0x000000000000000000000000000000000000dEaD"
        ui.send(to, "0.25")
        ui.press(Loc.walletConfirmSend)
        ui.waitFor("sent") { h.chains.evmBroadcasts.size == 1 }
        // The node finds the sender from the signature, as a real one does.
        val tx = h.chains.evmHistory.last()
        // Addresses are compared in lower case because the shown address uses mixed checksum case;
        // 0.25 ETH is 10^18 / 4 wei.
        assertEquals(listOf(eth.lowercase(), to.lowercase(), BigInteger.TEN.pow(18) / BigInteger.valueOf(4)), listOf(tx.from, tx.to, tx.value))
    }

    @Test
    fun aSolanaSendGoesToTheTypedAddress() {
        val mine = SolEngine.addressFor(abandon)
        val to = SolEngine.addressFor(WalletEngine.newMnemonic())
        // 2,000,000,000 lamports is 2 SOL; the 0.5 SOL send should credit 500,000,000 lamports to
        // to.
        h.chains.solFund(mine, 2_000_000_000)
        val ui = home(LocalState(btcMnemonic = abandon, btcSeedBackedUp = true))
        ui.press("Solana")
        ui.waitFor("balance") { ui.has("2 SOL") && ui.has(mine) }
        ui.press(Loc.walletSend)
        ui.send(to, "0.5")
        ui.press(Loc.walletConfirmSend)
        ui.waitFor("recorded") { h.chains.solBroadcasts.size == 1 }
        assertEquals(500_000_000L, h.chains.solBalance(to))
        // In the Solana wire format, byte 0 holds the signature count (1 here), bytes 1 to 64 hold
        // the signature, and the signed message starts at byte 65.
        val wire = Base64.getDecoder().decode(h.chains.solBroadcasts.single())
        // A Solana address is the Base58 form of the account's Ed25519 public key, so decoding it
        // gives the verifying key.
        val verifier = Ed25519Signer().apply { init(false, Ed25519PublicKeyParameters(Wif.base58Decode(mine)!!, 0)) }
        verifier.update(wire, 65, wire.size - 65)
        assertTrue(verifier.verifySignature(wire.copyOfRange(1, 65)))
    }

    @Test
    fun keysAreExportedBehindAWarningAndTheWalletCanBeDeleted() {
        val ui = home(LocalState(btcMnemonic = abandon, btcSeedBackedUp = true))
        ui.press(Loc.walletExportKey)
        assertTrue(ui.has(Loc.walletExportWarnBody))
        ui.press(Loc.walletExportWarnGo)
        ui.waitFor("keys") { ui.has(Wif.accountZprv(abandon, false)) }
        assertTrue(ui.has("KyZpNDKnfs94vbrwhJneDi77V6jF64PWPF8x5cdJb8ifgg2DUc9d"))
        assertTrue(ui.texts().any { it.startsWith("wpkh([73c5da0a/84'/0'/0']xprv") && it.endsWith("/1/*)") })
        ui.press(Loc.close)
        ui.press(Loc.walletSeedShow)
        // The shown seed lists the words numbered, so the twelfth must be "about".
        assertTrue(ui.has("12. about"))
        ui.press(Loc.walletSeedDone)
        ui.press(Loc.walletDelete)
        ui.waitFor("the confirmation") { ui.has(Loc.walletDeleteConfirm) }
        ui.press(Loc.walletDeleteConfirm)
        // Deleting removes the mnemonic from saved state, and the screen goes back to offering
        // creation.
        assertNull(h.saved().btcMnemonic)
        assertTrue(ui.has(Loc.walletCreate))
    }

    @Test
    fun aCoinTipAsksThePeerForAnAddressAndLogsTheSend() {
        val peer = TestPeer(h.url, "Bob")
        h.electrum.fund(WalletEngine.scriptFor(firstAddress, false)!!, 100_000)
        // The contact's caps list includes "btc" and "coins", so the BTC tip entry is offered in
        // the attach menu.
        val bob = Contact(peer.id.peerId, "Bob", peer.id.xPub, peer.id.edPub, caps = listOf("dr1", "btc", "coins"))
        val ui = home(LocalState(btcMnemonic = abandon, btcSeedBackedUp = true, contacts = listOf(bob)))
        val me = EvbevanCore.state.identity!!
        ui.tap(ui.byText(Loc.tabNetwork))
        ui.tap(ui.byText("Bob"))
        ui.tap(ui.byDesc(Loc.attach))
        ui.waitFor("attach menu") { ui.has("BTC Tip") }
        ui.press("BTC Tip")
        ui.waitFor("wallet synced") { EvbevanCore.walletBalanceSats.value == 100_000L }
        ui.press("₿  Bitcoin")
        assertTrue(ui.has(Loc.btcRequestingAddr))
        var got: List<MessagePayload> = emptyList()
        // Messages from each poll of the peer's inbox are added to got, so later checks can look
        // back at earlier ones.
        ui.waitFor("address request") { got += peer.inbox().map { it.second }; got.any { it.type == "coin_addr_req" } }
        assertEquals("BTC", got.first { it.type == "coin_addr_req" }.coin)
        val bobs = WalletEngine.segwitAddress(false, 0, ByteArray(20) { 7 })
        peer.sendTo(me, MessagePayload(type = "coin_addr", coin = "BTC", text = bobs))
        // The app's refresh is run directly so that the peer's reply is picked up without waiting
        // for a poll.
        runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }
        ui.waitFor("send to the answered address") { ui.has(Loc.sendCoinToName("BTC", "Bob")) && ui.has(bobs) }
        ui.send(null, "30000")
        ui.press(Loc.walletConfirmSend)
        ui.waitFor("logged") { EvbevanCore.state.messages.any { it.type == "btc_sent" && it.outgoing } }
        ui.press(Loc.close)
        ui.waitFor("the line in BTC") { ui.has(Loc.btcSentLogTo("Bob") + " · 0.0003 BTC") }
        // 30,000 sats as an 8-byte little-endian value is 3075000000000000; 16 is the script
        // length (22), and 0014 plus twenty 0x07 bytes is the version 0 script for the peer's
        // address.
        assertTrue(h.electrum.broadcasts.single().contains("3075000000000000160014" + "07".repeat(20)))
        ui.waitFor("peer gets the log") { got += peer.inbox().map { it.second }; got.any { it.type == "btc_sent" } }
        // The logged amount is in sats, as a string.
        assertEquals("30000", got.first { it.type == "btc_sent" }.coinAmount)

        // Asked in turn, this phone answers with a fresh address of its own wallet.
        peer.sendTo(me, MessagePayload(type = "coin_addr_req", coin = "BTC"))
        runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }
        ui.waitFor("address answer") { got += peer.inbox().map { it.second }; got.any { it.type == "coin_addr" } }
        assertTrue(WalletEngine.isValidAddress(got.first { it.type == "coin_addr" }.text!!, false))
    }

    // ---- Independent checks (Bouncy Castle) ----

    private fun sha(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)
    /**
     * The secp256k1 curve, which Bitcoin keys and signatures use.
     */
    private val k1 = SECNamedCurves.getByName("secp256k1")

    /** Each P2WPKH input's signature verifies over its BIP-143 digest, and an output pays [script] [amount]. */
    private fun verifiesAndPays(tx: ByteArray, inputValues: List<Long>, script: ByteArray, amount: Long): Boolean {
        // Bytes 0 to 3 hold the version, and 4 and 5 the segwit marker and flag, so parsing starts
        // at 6; every count and length is read from a single byte.
        var p = 6
        // Reads an n-byte little-endian integer at p and moves p past it.
        fun num(n: Int): Long { var v = 0L; for (i in 0 until n) v = v or ((tx[p + i].toLong() and 0xff) shl (8 * i)); p += n; return v }
        // Each input is a 36-byte outpoint, a script-length byte (skipped, as P2WPKH inputs have
        // an empty script) and a 4-byte sequence.
        val ins = List(tx[p++].toInt()) { tx.copyOfRange(p, p + 36).also { p += 37 } to tx.copyOfRange(p, p + 4).also { p += 4 } }
        val outStart = p
        val outs = List(tx[p++].toInt()) { val v = num(8); val n = tx[p++].toInt(); v to tx.copyOfRange(p, p + n).also { p += n } }
        // The serialised outputs without their count, which is what BIP-143 hashes into
        // hashOutputs.
        val outBytes = tx.copyOfRange(outStart + 1, p)
        // For each input, the item-count byte is skipped and the two witness items are read: the
        // signature, then the public key.
        val wit = List(ins.size) { p++; List(2) { val n = tx[p++].toInt(); tx.copyOfRange(p, p + n).also { p += n } } }
        // BIP-143 hashPrevouts, hashSequence and hashOutputs, each a double SHA-256.
        val hp = sha(sha(ins.fold(ByteArray(0)) { a, it -> a + it.first }))
        val hs = sha(sha(ins.fold(ByteArray(0)) { a, it -> a + it.second }))
        val ho = sha(sha(outBytes))
        val ok = ins.indices.all { i ->
            val (sig, pub) = wit[i]
            // HASH160 (RIPEMD-160 of SHA-256) of the public key, which goes into the P2PKH-style
            // scriptCode that P2WPKH signs.
            val h160 = ByteArray(20).also { RIPEMD160Digest().apply { val s = sha(pub); update(s, 0, 32); doFinal(it, 0) } }
            // Which coin an input spends is the wallet's choice: its value is one of those given.
            val candidates = inputValues.map { v ->
                val pre = tx.copyOfRange(0, 4) + hp + hs + ins[i].first.copyOf(36) + byteArrayOf(0x19, 0x76, 0xa9.toByte(), 0x14) + h160 +
                    byteArrayOf(0x88.toByte(), 0xac.toByte()) + ByteArray(8) { (v shr (8 * it)).toByte() } + ins[i].second + ho +
                    tx.copyOfRange(tx.size - 4, tx.size) + byteArrayOf(1, 0, 0, 0)
                sha(sha(pre))
            }
            // The last byte of the signature is the sighash type; the rest is the DER sequence of
            // r and s.
            val rs = ASN1Sequence.getInstance(sig.copyOf(sig.size - 1))
            val verifier = ECDSASigner().apply {
                init(false, ECPublicKeyParameters(k1.curve.decodePoint(pub), ECDomainParameters(k1.curve, k1.g, k1.n)))
            }
            candidates.any { verifier.verifySignature(it, (rs.getObjectAt(0) as ASN1Integer).value, (rs.getObjectAt(1) as ASN1Integer).value) }
        }
        // Every input must verify, and some output must carry exactly the given amount and script.
        return ok && outs.any { it.first == amount && it.second.contentEquals(script) }
    }
}
