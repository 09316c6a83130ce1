package com.evbevan.app.wallet

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.bouncycastle.crypto.digests.RIPEMD160Digest
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import javax.net.ssl.SSLSocketFactory
import kotlin.math.ceil

/**
 * The Bitcoin wallet: seed checks, addresses, balance, history and sends. Keys are BIP-84
 * (m/84'/0'/0' on mainnet, m/84'/1'/0' on testnet) from the 12 words through [EthEngine]'s
 * BIP-39/BIP-32 and secp256k1; addresses are bech32 P2WPKH; the chain is read and sends are
 * broadcast through Electrum servers (JSON lines over TCP or TLS), tried in list order.
 */
object WalletEngine {
    /** Why a typed seed phrase was refused. */
    sealed class SeedProblem {
        data class BadCount(val n: Int) : SeedProblem()
        data class UnknownWord(val word: String, val suggestions: List<String>) : SeedProblem()
        object BadChecksum : SeedProblem()
    }

    /** What a probe of an Electrum server found; [used] when the wallet talked to it in this session. */
    data class ServerStatus(val server: String, val alive: Boolean, val latencyMs: Long, val used: Boolean)

    private const val HARDENED = 0x80000000L
    /**
     * A chain scan stops after this many unused addresses in a row.
     */
    private const val STOP_GAP = 20
    /**
     * This is the smallest payment or change a plan creates; smaller change is added to the fee.
     */
    private const val DUST = 294L
    private val rng = SecureRandom()
    /**
     * Maps each word to its index, so lookups in seedProblem take constant time.
     */
    private val wordIndex by lazy { Bip39English.ORDERED.withIndex().associate { it.value to it.index } }

    // ---- Seed ----

    fun normalizeSeed(phrase: String): String = phrase.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    /** 12 fresh words: 128 bits of entropy and their 4-bit checksum. */
    fun newMnemonic(): String {
        val ent = ByteArray(16).also { rng.nextBytes(it) }
        // 128 bits of entropy shifted left 4, with the top 4 bits of their SHA-256 appended, give
        // 132 bits. That is 12 words of 11 bits, most significant first.
        val bits = BigInteger(1, ent).shiftLeft(4).or(BigInteger.valueOf((sha256(ent)[0].toInt() and 0xff shr 4).toLong()))
        return (11 downTo 0).joinToString(" ") { Bip39English.ORDERED[bits.shiftRight(it * 11).toInt() and 0x7ff] }
    }

    /** The first thing wrong with [phrase] as a BIP-39 seed, or null when it is one. */
    fun seedProblem(phrase: String): SeedProblem? {
        val words = normalizeSeed(phrase).split(' ').filter { it.isNotEmpty() }
        // Unknown words are reported before the count, so a typo isn't hidden behind a count
        // error.
        words.firstOrNull { it !in wordIndex }?.let { return SeedProblem.UnknownWord(it, suggestionsFor(it)) }
        if (words.size !in listOf(12, 15, 18, 21, 24)) return SeedProblem.BadCount(words.size)
        var bits = BigInteger.ZERO
        for (w in words) bits = bits.shiftLeft(11).or(BigInteger.valueOf(wordIndex.getValue(w).toLong()))
        // Checksum bits: 12 words hold 132 bits, giving 4; 24 words hold 264 bits, giving 8.
        val csBits = words.size * 11 / 33
        // Only the last csBits × 4 bytes are kept: 16 bytes for 12 words, 32 bytes for 24.
        val ent = EthEngine.be32(bits.shiftRight(csBits)).takeLast(csBits * 32 / 8).toByteArray()
        // The expected checksum is the top csBits bits of the first hash byte, compared with the
        // last csBits bits of the packed words.
        val want = (sha256(ent)[0].toInt() and 0xff) shr (8 - csBits)
        return if (bits.toInt() and ((1 shl csBits) - 1) == want) null else SeedProblem.BadChecksum
    }

    /** Words one typo away, else those sharing the first letters (BIP-39 words differ in their first four). */
    private fun suggestionsFor(w: String): List<String> {
        // This scans all 2048 words and returns at most three.
        val near = Bip39English.ORDERED.filter { oneTypoApart(w, it) }
        // The fallback matches the first three typed letters; the list is empty when nothing
        // matches.
        return near.ifEmpty { Bip39English.ORDERED.filter { it.startsWith(w.take(3)) } }.take(3)
    }

    /** One letter wrong, missing, extra, or two neighbours swapped. */
    private fun oneTypoApart(a: String, b: String): Boolean {
        // Equal words are not a typo, and lengths two or more apart can't be one edit away.
        if (kotlin.math.abs(a.length - b.length) > 1 || a == b) return false
        var i = 0
        // After this loop, i is the first position where the words differ.
        while (i < a.length && i < b.length && a[i] == b[i]) i++
        return when {
            // For equal lengths, either one letter differs at i, or letters i and i+1 are swapped
            // and the rest is equal.
            a.length == b.length -> a.substring(i + 1) == b.substring(i + 1) ||
                (i + 1 < a.length && a[i] == b[i + 1] && a[i + 1] == b[i] && a.substring(i + 2) == b.substring(i + 2))
            // For a longer a, skipping its letter at i must leave the rest of b.
            a.length > b.length -> a.substring(i + 1) == b.substring(i)
            else -> a.substring(i) == b.substring(i + 1)
        }
    }

    // ---- Keys, scripts and addresses ----

    internal class Key(val priv: BigInteger, val pub: ByteArray) {
        /**
         * This is the P2WPKH output script: version 0, a 20-byte push, then HASH160 of the
         * compressed key. Bytes 2 to 22 are the program used for addresses and the signing script
         * code.
         */
        val script: ByteArray = byteArrayOf(0x00, 0x14) + hash160(pub)
    }

    internal fun accountPath(testnet: Boolean) = longArrayOf(HARDENED + 84, HARDENED + if (testnet) 1 else 0, HARDENED)

    /** The key at m/84'/c'/0'/[chain]/[index] below an account key and chain code. */
    internal fun childKey(account: Pair<BigInteger, ByteArray>, chain: Int, index: Long): Key {
        // Two non-hardened steps lie below the account: first the chain (0 receive, 1 change),
        // then the index.
        val (ck, cc) = EthEngine.ckd(account.first, account.second, chain.toLong())
        val k = EthEngine.ckd(ck, cc, index).first
        return Key(k, EthEngine.compressedPub(k))
    }

    internal fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)
    internal fun dsha256(b: ByteArray): ByteArray = sha256(sha256(b))
    internal fun hash160(b: ByteArray): ByteArray =
        ByteArray(20).also { out -> RIPEMD160Digest().apply { val h = sha256(b); update(h, 0, h.size); doFinal(out, 0) } }

    private const val BECH32 = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"
    private const val BECH32M_CONST = 0x2bc830a3

    private fun polymod(values: List<Int>): Int {
        val gen = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)
        var chk = 1
        for (v in values) {
            val top = chk ushr 25
            chk = ((chk and 0x1ffffff) shl 5) xor v
            for (i in 0 until 5) if ((top shr i) and 1 == 1) chk = chk xor gen[i]
        }
        return chk
    }

    /**
     * This takes the high bits of each character, a zero, then their low five bits: "bc" gives [3,
     * 3, 0, 2, 3].
     */
    private fun hrpExpand(hrp: String) = hrp.map { it.code shr 5 } + 0 + hrp.map { it.code and 31 }

    /**
     * This regroups bits. Going from 8 to 5 pads the tail with zeros, so 20 bytes become 32
     * groups. Going from 5 to 8 gives null for a leftover whole group or nonzero padding.
     */
    private fun convertBits(data: List<Int>, from: Int, to: Int, pad: Boolean): List<Int>? {
        var acc = 0; var bits = 0
        val out = ArrayList<Int>()
        val max = (1 shl to) - 1
        for (v in data) {
            acc = (acc shl from) or v; bits += from
            while (bits >= to) { bits -= to; out += (acc shr bits) and max }
        }
        if (pad) { if (bits > 0) out += (acc shl (to - bits)) and max }
        else if (bits >= from || ((acc shl (to - bits)) and max) != 0) return null
        return out
    }

    /** A segwit address: bech32 for version 0, bech32m for later versions (BIP-173, BIP-350). */
    internal fun segwitAddress(testnet: Boolean, version: Int, program: ByteArray): String {
        val hrp = if (testnet) "tb" else "bc"
        val data = listOf(version) + convertBits(program.map { it.toInt() and 0xff }, 8, 5, true)!!
        // The checksum is polymod over the hrp, the data and six zero groups, XORed with the
        // version's constant. The six groups are then written most significant first.
        val pm = polymod(hrpExpand(hrp) + data + List(6) { 0 }) xor (if (version == 0) 1 else BECH32M_CONST)
        return hrp + "1" + (data + List(6) { (pm shr (5 * (5 - it))) and 31 }).joinToString("") { BECH32[it].toString() }
    }

    /** (version, program) of a segwit address of this network, or null when it isn't one. */
    internal fun decodeSegwit(address: String, testnet: Boolean): Pair<Int, ByteArray>? {
        // Mixed case is refused, while all-uppercase is accepted and lowercased.
        if (address.lowercase() != address && address.uppercase() != address) return null
        val a = address.lowercase()
        val sep = a.lastIndexOf('1')
        // The hrp must be non-empty and belong to this network, with at least a version and six
        // checksum characters after the separator.
        if (sep < 1 || a.length - sep < 7 || a.substring(0, sep) != (if (testnet) "tb" else "bc")) return null
        // A character outside the bech32 set makes the whole function return null.
        val data = a.substring(sep + 1).map { BECH32.indexOf(it).takeIf { i -> i >= 0 } ?: return null }
        val version = data[0]
        val pm = polymod(hrpExpand(a.substring(0, sep)) + data)
        // Version 0 needs a bech32 checksum, versions 1 to 16 need bech32m, and higher versions
        // are refused.
        if (pm != (if (version == 0) 1 else BECH32M_CONST) || version > 16) return null
        val prog = convertBits(data.subList(1, data.size - 6), 5, 8, false) ?: return null
        // Programs are 2 to 40 bytes; version 0 allows only 20 (P2WPKH) or 32 (P2WSH).
        if (prog.size !in 2..40 || (version == 0 && prog.size != 20 && prog.size != 32)) return null
        return version to ByteArray(prog.size) { prog[it].toByte() }
    }

    /** The output script that pays [address] on this network (segwit, P2PKH or P2SH), or null. */
    internal fun scriptFor(address: String, testnet: Boolean): ByteArray? {
        // The script is OP_0, or 0x50 + v for versions 1 to 16, then the push length and program.
        decodeSegwit(address.trim(), testnet)?.let { (v, p) ->
            return byteArrayOf((if (v == 0) 0 else 0x50 + v).toByte(), p.size.toByte()) + p
        }
        val raw = Wif.base58CheckDecode(address.trim()) ?: return null
        // The Base58Check payload must be one version byte plus a 20-byte hash.
        if (raw.size != 21) return null
        val h = raw.copyOfRange(1, 21)
        return when (raw[0].toInt() and 0xff) {
            // P2PKH is DUP HASH160 <20> EQUALVERIFY CHECKSIG, with version 0x00 on mainnet and
            // 0x6f on testnet.
            if (testnet) 0x6f else 0x00 -> byteArrayOf(0x76, 0xa9.toByte(), 0x14) + h + byteArrayOf(0x88.toByte(), 0xac.toByte())
            // P2SH is HASH160 <20> EQUAL, with version 0x05 on mainnet and 0xc4 on testnet.
            if (testnet) 0xc4 else 0x05 -> byteArrayOf(0xa9.toByte(), 0x14) + h + byteArrayOf(0x87.toByte())
            else -> null
        }
    }

    fun isValidAddress(address: String, testnet: Boolean): Boolean = scriptFor(address, testnet) != null

    // ---- Electrum servers ----

    private val MAINNET_SERVERS = listOf("ssl://electrum.blockstream.info:50002", "ssl://electrum.emzy.de:50002")
    private val TESTNET_SERVERS = listOf("ssl://electrum.blockstream.info:60002", "ssl://testnet.aranguren.org:51002")

    /** Servers a setting names instead of the built-in ones (the start command and tests point them here). */
    @Volatile
    var serverOverride: List<String> = emptyList()

    @Volatile
    private var current: String? = null

    /**
     * A non-empty override replaces the built-in list for both networks.
     */
    fun servers(testnet: Boolean): List<String> = serverOverride.ifEmpty { if (testnet) TESTNET_SERVERS else MAINNET_SERVERS }

    /**
     * This is the server last used if it is still listed, otherwise the first one.
     */
    fun currentOrFirstServer(testnet: Boolean): String = current?.takeIf { it in servers(testnet) } ?: servers(testnet).first()

    private class Conn(server: String) : Closeable {
        private val socket: Socket
        private var id = 0

        init {
            // Without a scheme the server is plain TCP; only "ssl" gets wrapped in TLS.
            val (scheme, rest) = if ("://" in server) server.substringBefore("://") to server.substringAfter("://") else "tcp" to server
            val host = rest.substringBeforeLast(':')
            // The port follows the last colon; a missing or non-numeric port throws here.
            val port = rest.substringAfterLast(':').toInt()
            // The limits are 8 s to connect and 15 s per read.
            val plain = Socket().apply { connect(InetSocketAddress(host, port), 8000); soTimeout = 15000 }
            // TLS is layered over the already connected socket, and autoClose true makes closing
            // it close the plain socket too.
            socket = if (scheme == "ssl") (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(plain, host, port, true) else plain
        }

        // Property initializers run in declaration order, after init, so socket is set by now.
        private val reader = socket.getInputStream().bufferedReader()
        private val writer = socket.getOutputStream().bufferedWriter()

        fun call(method: String, vararg params: Any): JsonElement {
            val req = buildJsonObject {
                put("jsonrpc", "2.0"); put("id", ++id); put("method", method)
                // Numbers stay JSON numbers; every other parameter is sent as a string.
                put("params", JsonArray(params.map { if (it is Number) JsonPrimitive(it) else JsonPrimitive(it.toString()) }))
            }
            writer.write(req.toString()); writer.write("\n"); writer.flush()
            while (true) {
                val resp = Json.parseToJsonElement(reader.readLine() ?: throw java.io.IOException("electrum: closed")).jsonObject
                // Notifications carry no id; answers come back in order on one connection.
                if (resp["id"]?.jsonPrimitive?.int != id) continue
                // A non-null error throws with a plain string, the object's message field, or else
                // the raw JSON.
                resp["error"]?.takeIf { it != JsonNull }?.let { e ->
                    throw IllegalStateException((e as? JsonPrimitive)?.content ?: e.jsonObject["message"]?.jsonPrimitive?.content ?: e.toString())
                }
                // A missing result reads as JsonNull.
                return resp["result"] ?: JsonNull
            }
        }

        override fun close() = socket.close()
    }

    /** Runs [block] on the first server that connects, starting with the one in use; the next one takes over on failure. */
    private fun <T> withServer(testnet: Boolean, block: (Conn) -> T): T {
        // The current server comes first, then the rest in list order, each tried once.
        val list = servers(testnet).let { l -> listOfNotNull(current?.takeIf { it in l }) + l }.distinct()
        var last: Throwable? = null
        for (s in list) {
            // Only a failed connect moves on to the next server; an error inside block propagates.
            val conn = try { Conn(s) } catch (t: Throwable) { last = t; continue }
            // The server is marked as in use before block runs.
            current = s
            return conn.use(block)
        }
        // This throws the last connect error, or a fresh one when the list is empty.
        throw last ?: IllegalStateException("no electrum server")
    }

    fun probeServer(server: String): ServerStatus {
        val t0 = System.currentTimeMillis()
        // A server counts as alive once it has connected and answered server.version. The latency
        // includes connecting and any TLS handshake.
        val alive = runCatching { Conn(server).use { it.call("server.version", "evbevan", "1.4") } }.isSuccess
        return ServerStatus(server, alive, System.currentTimeMillis() - t0, server == current)
    }

    // ---- The loaded wallet ----

    private data class Utxo(val txid: String, val vout: Int, val value: Long, val key: Key)

    /**
     * This holds "testnet|mnemonic" for the loaded wallet, or null.
     */
    private var loaded: String? = null
    private var account: Pair<BigInteger, ByteArray>? = null
    private var testnet = false
    /**
     * Keys derived so far for each chain; a key's position in the list is its index.
     */
    private val keys = HashMap<Int, MutableList<Key>>()
    /**
     * For each chain, one past the highest index the last sync found with history.
     */
    private val usedCount = HashMap<Int, Int>()
    private var nextReceive = 0
    private var utxos: List<Utxo> = emptyList()
    private var txs: List<CoinTx> = emptyList()

    /** Derives the account of [mnemonic] on this network once; a change of either starts over. */
    @Synchronized
    fun ensureLoaded(mnemonic: String?, testnet: Boolean) {
        requireNotNull(mnemonic) { "no wallet" }
        // Both the network and the words make up the id, so changing either derives the account
        // again.
        val id = "$testnet|$mnemonic"
        if (loaded == id) return
        // This clears the keys, coins and history of the previous wallet first.
        reset()
        account = EthEngine.derivePrivAndChain(mnemonic, accountPath(testnet))
        this.testnet = testnet
        loaded = id
    }

    @Synchronized
    fun reset() {
        loaded = null; account = null; keys.clear(); usedCount.clear(); nextReceive = 0
        utxos = emptyList(); txs = emptyList()
    }

    /**
     * Derives and caches every key up to index; this needs a loaded account.
     */
    private fun key(chain: Int, index: Int): Key {
        val list = keys.getOrPut(chain) { ArrayList() }
        while (list.size <= index) list += childKey(account ?: error("no wallet"), chain, list.size.toLong())
        return list[index]
    }

    /** The next receive address not handed out yet (past those the chain shows used). */
    @Synchronized
    fun newAddress(): String {
        // Never hands out an address the chain already shows as used; repeated calls keep
        // advancing even without a sync.
        nextReceive = maxOf(nextReceive, usedCount[0] ?: 0)
        // Dropping the first two bytes (OP_0 and the push length) leaves the 20-byte key hash.
        return segwitAddress(testnet, 0, key(0, nextReceive++).script.copyOfRange(2, 22))
    }

    @Synchronized
    fun balanceSats(): Long = utxos.sumOf { it.value }

    @Synchronized
    fun transactions(): List<CoinTx> = txs

    /**
     * This is Electrum's script hash: SHA-256 of the output script, byte-reversed, in hex.
     */
    private fun scriptHash(script: ByteArray) = sha256(script).reversedArray().toHex()

    /** Reads the history and unspent outputs of both chains up to [STOP_GAP] unused addresses past the last used one. */
    @Synchronized
    fun sync(testnet: Boolean) {
        // Sync only works for the network the wallet was loaded on.
        check(account != null && testnet == this.testnet) { "wallet not loaded" }
        withServer(testnet) { c ->
            val heights = LinkedHashMap<String, Int>()
            val found = ArrayList<Utxo>()
            val mine = HashMap<String, Key>()
            for (chain in 0..1) {
                var i = 0; var gap = 0
                // gap counts unused addresses in a row; a used one resets it to 0.
                while (gap < STOP_GAP) {
                    val k = key(chain, i)
                    val sh = scriptHash(k.script)
                    val hist = c.call("blockchain.scripthash.get_history", sh).jsonArray
                    if (hist.isEmpty()) gap++ else {
                        gap = 0; usedCount[chain] = i + 1; mine[k.script.toHex()] = k
                        // Heights are collected from every address; a txid seen twice keeps its
                        // last height.
                        for (h in hist) heights[h.jsonObject["tx_hash"]!!.jsonPrimitive.content] = h.jsonObject["height"]!!.jsonPrimitive.int
                        for (u in c.call("blockchain.scripthash.listunspent", sh).jsonArray) {
                            val o = u.jsonObject
                            found += Utxo(o["tx_hash"]!!.jsonPrimitive.content, o["tx_pos"]!!.jsonPrimitive.int, o["value"]!!.jsonPrimitive.long, k)
                        }
                    }
                    i++
                }
            }
            // Each transaction is fetched once. Its inputs resolve only against transactions in
            // this same history.
            val raw = heights.keys.associateWith { parseTx(c.call("blockchain.transaction.get", it).jsonPrimitive.content.hexToBytes()) }
            // Unconfirmed entries sort first (false before true), then by height, newest first.
            txs = heights.entries.map { (txid, h) ->
                val tx = raw.getValue(txid)
                // Received is the total of outputs paying one of the used scripts.
                val received = tx.outputs.filter { it.second.toHex() in mine }.sumOf { it.first }
                // Spent is the total of our outputs this transaction consumes; a previous
                // transaction outside the history counts as 0.
                val spent = tx.inputs.sumOf { (prev, vout) ->
                    raw[prev]?.outputs?.getOrNull(vout)?.takeIf { it.second.toHex() in mine }?.first ?: 0L
                }
                // The net amount can be negative; a height of 0 or below means unconfirmed.
                CoinTx(txid, BigInteger.valueOf(received - spent), null, confirmed = h > 0)
            }.sortedWith(compareBy<CoinTx> { it.confirmed }.thenByDescending { heights[it.hash] ?: 0 })
            // The coins are replaced only after the whole scan succeeds.
            utxos = found
        }
        nextReceive = maxOf(nextReceive, usedCount[0] ?: 0)
    }

    // ---- Fees and sends ----

    /** sat/vB for a confirmation within [targetBlocks] blocks, from the server's estimate (BTC/kB); at least 1. */
    fun satPerVbFor(testnet: Boolean, targetBlocks: Long): Float = withServer(testnet) { c ->
        val btcPerKb = c.call("blockchain.estimatefee", targetBlocks).jsonPrimitive.double
        // BTC/kB times 1e8 / 1000 gives sat/vB, so 0.0002 becomes 20. Anything below 1, including
        // a negative answer, becomes 1.
        maxOf(1f, (btcPerKb * 1e8 / 1000).toFloat())
    }

    fun estimateSatPerVb(testnet: Boolean): Float = satPerVbFor(testnet, 6)

    /** Which coins a send spends: their indexes, what the recipient gets, the fee and the change (0 = none). */
    internal data class Plan(val inputs: List<Int>, val amount: Long, val fee: Long, val change: Long)

    /** Virtual size of a P2WPKH-spending transaction: 10.5 vB of frame, 68 per input, 8 + script per output. */
    internal fun vsize(inputs: Int, outputScripts: List<Int>): Long =
        ceil((42 + inputs * 272 + outputScripts.sumOf { (9 + it) * 4 }) / 4.0).toLong()

    /**
     * Largest coins first until the amount and the fee are covered; change under the dust limit goes
     * to the fee. [drainAll] spends every coin and sends all but the fee. Null when the funds don't reach.
     */
    internal fun plan(values: List<Long>, amount: Long, satPerVb: Float, toScriptLen: Int, drainAll: Boolean): Plan? {
        // For one input paying a 22-byte script with change, vsize is ceil(562 / 4) = 141, so at 2
        // sat/vB the fee is 282.
        fun fee(n: Int, withChange: Boolean) =
            ceil(vsize(n, listOf(toScriptLen) + if (withChange) listOf(22) else emptyList()) * satPerVb.toDouble()).toLong()
        // These are coin indexes, largest value first.
        val order = values.indices.sortedByDescending { values[it] }
        if (drainAll) {
            val f = fee(order.size, false)
            val send = values.sum() - f
            // Drain spends every coin and makes no change; null when there are no coins or the
            // rest after the fee is under DUST.
            return if (order.isEmpty() || send < DUST) null else Plan(order, send, f, 0)
        }
        if (amount < DUST) return null
        var total = 0L
        for ((n, i) in order.withIndex()) {
            total += values[i]
            val picked = order.subList(0, n + 1)
            // When change would fall under DUST, no change is made. The whole surplus then becomes
            // the fee, as long as it covers a change-less fee.
            val change = total - amount - fee(n + 1, true)
            if (change >= DUST) return Plan(picked, amount, fee(n + 1, true), change)
            if (total - amount >= fee(n + 1, false)) return Plan(picked, amount, total - amount, 0)
        }
        // Even all coins together don't reach.
        return null
    }

    /** What a send would spend with the coins known now; null when they don't reach or the address is wrong. */
    @Synchronized
    internal fun preview(to: String, sats: Long, satPerVb: Float, drainAll: Boolean): Plan? =
        scriptFor(to, testnet)?.let { plan(utxos.map { u -> u.value }, sats, satPerVb, it.size, drainAll) }

    /** Builds, signs (BIP-143, SIGHASH_ALL) and broadcasts a send; returns its txid. */
    @Synchronized
    fun send(to: String, sats: Long, satPerVb: Float, testnet: Boolean, drainAll: Boolean): String {
        check(account != null && testnet == this.testnet) { "wallet not loaded" }
        val toScript = scriptFor(to, testnet) ?: throw IllegalArgumentException("invalid address")
        val p = plan(utxos.map { it.value }, sats, satPerVb, toScript.size, drainAll)
            ?: throw IllegalStateException("insufficient funds")
        // The plan's indexes refer to utxos as read inside this same synchronized call.
        val ins = p.inputs.map { utxos[it] }
        // Change goes to the first change address past those seen used. It stays the same until a
        // sync shows it used.
        val outs = listOf(p.amount to toScript) + if (p.change > 0) listOf(p.change to key(1, usedCount[1] ?: 0).script) else emptyList()
        val raw = signedTx(ins, outs)
        val txid = withServer(testnet) { it.call("blockchain.transaction.broadcast", raw.toHex()).jsonPrimitive.content }
        // Spent coins are dropped only after a successful broadcast; the change appears only after
        // the next sync.
        utxos = utxos - ins.toSet()
        return txid
    }

    private fun signedTx(ins: List<Utxo>, outs: List<Pair<Long, ByteArray>>): ByteArray {
        // An outpoint is the txid in reversed byte order, then the output index as little-endian.
        val outpoints = ins.map { it.txid.hexToBytes().reversedArray() + le(it.vout.toLong(), 4) }
        // Every input uses sequence 0xfffffffd, which signals replace-by-fee (BIP-125).
        val seq = le(0xfffffffdL, 4)
        val outBytes = outs.map { (v, s) -> le(v, 8) + varInt(s.size.toLong()) + s }
        val hashPrevouts = dsha256(outpoints.reduce(ByteArray::plus))
        val hashSequence = dsha256(ins.map { seq }.reduce(ByteArray::plus))
        val hashOutputs = dsha256(outBytes.reduce(ByteArray::plus))
        // For P2WPKH, the script code is the P2PKH script of the key hash, prefixed by its length
        // 0x19.
        val witnesses = ins.mapIndexed { i, u ->
            val scriptCode = byteArrayOf(0x19, 0x76, 0xa9.toByte(), 0x14) + u.key.script.copyOfRange(2, 22) + byteArrayOf(0x88.toByte(), 0xac.toByte())
            // The BIP-143 preimage is version 2, the three hashes around this input's outpoint,
            // script code, value and sequence, then locktime 0 and sighash type 1.
            val preimage = le(2, 4) + hashPrevouts + hashSequence + outpoints[i] + scriptCode + le(u.value, 8) + seq +
                hashOutputs + le(0, 4) + le(1, 4)
            val (r, s) = EthEngine.signHash(BigInteger(1, dsha256(preimage)), u.key.priv)
            // The DER signature is followed by the SIGHASH_ALL byte.
            val sig = der(r, s) + 1.toByte()
            // The witness holds two items: the signature, then the 33-byte compressed key.
            byteArrayOf(2) + varInt(sig.size.toLong()) + sig + varInt(33) + u.key.pub
        }
        val body = ByteArrayOutputStream()
        // Version 2 comes first, then the segwit marker 0x00 and flag 0x01.
        body.write(le(2, 4)); body.write(byteArrayOf(0, 1)); body.write(varInt(ins.size.toLong()))
        // Each scriptSig is empty (a single 0); the signing data is in the witness.
        outpoints.forEach { body.write(it); body.write(0); body.write(seq) }
        body.write(varInt(outs.size.toLong())); outBytes.forEach { body.write(it) }
        // Witnesses follow the outputs, in input order, then the locktime 0.
        witnesses.forEach { body.write(it) }
        body.write(le(0, 4))
        return body.toByteArray()
    }

    private fun der(r: BigInteger, s: BigInteger): ByteArray {
        val rb = r.toByteArray(); val sb = s.toByteArray()
        // toByteArray gives minimal two's complement, with a leading 0 when the top bit is set;
        // the 4 counts the two tag and length pairs.
        return byteArrayOf(0x30, (rb.size + sb.size + 4).toByte(), 2, rb.size.toByte()) + rb + byteArrayOf(2, sb.size.toByte()) + sb
    }

    /** Inputs (previous txid, output index) and outputs (value, script) of a raw transaction, with or without witnesses. */
    internal class Tx(val inputs: List<Pair<String, Int>>, val outputs: List<Pair<Long, ByteArray>>)

    internal fun parseTx(b: ByteArray): Tx {
        /**
         * Reading starts past the 4-byte version.
         */
        var p = 4
        fun num(n: Int): Long { var v = 0L; for (i in 0 until n) v = v or ((b[p + i].toLong() and 0xff) shl (8 * i)); p += n; return v }
        fun vi(): Long = when (val f = b[p++].toInt() and 0xff) { 0xfd -> num(2); 0xfe -> num(4); 0xff -> num(8); else -> f.toLong() }
        /**
         * A marker of 0 and a flag of 1 mean segwit serialization; witness data after the outputs
         * is never read.
         */
        if (b[p].toInt() == 0 && b[p + 1].toInt() == 1) p += 2
        val ins = List(vi().toInt()) {
            val prev = b.copyOfRange(p, p + 32).reversedArray().toHex(); p += 32
            val vout = num(4).toInt()
            val script = vi().toInt()
            // The input script and 4-byte sequence are skipped.
            p += script + 4
            prev to vout
        }
        val outs = List(vi().toInt()) { val v = num(8); val n = vi().toInt(); p += n; v to b.copyOfRange(p - n, p) }
        return Tx(ins, outs)
    }

    // ---- Export ----

    /** The receive and change descriptors with the account's private key, for another wallet app. */
    fun secretDescriptors(mnemonic: String, testnet: Boolean): Pair<String, String> {
        // The origin gives the seed fingerprint and account path, so importing wallets can match
        // the keys to the seed.
        val origin = "[" + Wif.masterFingerprint(mnemonic) + "/84'/" + (if (testnet) "1" else "0") + "'/0']"
        // These are the extended private key version bytes for mainnet (xprv) and testnet (tprv).
        val xprv = Wif.accountExtended(mnemonic, testnet, if (testnet) 0x04358394 else 0x0488ade4)
        return "wpkh($origin$xprv/0/*)" to "wpkh($origin$xprv/1/*)"
    }

    /**
     * Writes the low n bytes of v, little-endian.
     */
    private fun le(v: Long, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
    /**
     * This is Bitcoin's CompactSize: one byte below 0xfd, then 0xfd plus 2 bytes, otherwise 0xfe
     * plus 4 bytes.
     */
    private fun varInt(v: Long) = when {
        v < 0xfd -> byteArrayOf(v.toByte())
        v <= 0xffff -> byteArrayOf(0xfd.toByte()) + le(v, 2)
        else -> byteArrayOf(0xfe.toByte()) + le(v, 4)
    }
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it.toInt() and 0xff) }
    /**
     * Expects even-length hex, two characters per byte.
     */
    private fun String.hexToBytes() = ByteArray(length / 2) { substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}
