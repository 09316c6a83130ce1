package com.evbevan.app.wallet

import com.google.crypto.tink.subtle.Ed25519Sign
import java.math.BigDecimal
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Solana from the same 12 words: SLIP-0010 ed25519 keys at m/44'/501'/0'/0' (Phantom's path),
 * base58 addresses, system-program transfers signed here, and JSON-RPC through the proxy nodes'
 * `/rpc/solana` and then public endpoints.
 */
object SolEngine {
    /**
     * Adding this to an index sets its high bit, which makes it a hardened step.
     */
    private const val HARDENED = 0x80000000L
    private val PUBLIC_RPCS = listOf("https://api.mainnet-beta.solana.com", "https://solana-rpc.publicnode.com")

    sealed class SendResult {
        data class Ok(val signature: String) : SendResult()
        data class Err(val message: String) : SendResult()
    }

    private fun hmacSha512(key: ByteArray, msg: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA512").run { init(SecretKeySpec(key, "HmacSHA512")); doFinal(msg) }

    /** SLIP-0010 for ed25519: hardened steps only, from HMAC-SHA512("ed25519 seed", seed). */
    internal fun slip10(seed: ByteArray, path: LongArray): ByteArray {
        // In the master value the left 32 bytes are the key and the right 32 bytes are the chain
        // code.
        var i = hmacSha512("ed25519 seed".toByteArray(), seed)
        for (idx in path) {
            // Child data is 0x00, then the parent key, then the index big-endian. Every index must
            // already include HARDENED.
            val data = byteArrayOf(0) + i.copyOfRange(0, 32) + ByteArray(4) { (idx shr (24 - 8 * it)).toByte() }
            i = hmacSha512(i.copyOfRange(32, 64), data)
        }
        // Only the key half is returned. An empty path gives the master key, which selfTest relies
        // on.
        return i.copyOfRange(0, 32)
    }

    private fun seedKey(mnemonic: String): ByteArray =
        slip10(EthEngine.bip39Seed(mnemonic), longArrayOf(HARDENED + 44, HARDENED + 501, HARDENED, HARDENED))

    private fun publicKey(seed: ByteArray): ByteArray = Ed25519Sign.KeyPair.newKeyPairFromSeed(seed).publicKey

    fun addressFor(mnemonic: String): String = Wif.base58(publicKey(seedKey(mnemonic)))

    /** The 64-byte secret (seed then public key) in base58, as Phantom and Solflare import it. */
    fun privateKeyBase58(mnemonic: String): String = seedKey(mnemonic).let { Wif.base58(it + publicKey(it)) }

    /**
     * This only checks that the text decodes to 32 bytes; any 32-byte value passes.
     */
    fun isValidAddress(a: String): Boolean = Wif.base58Decode(a.trim())?.size == 32

    /** SOL (decimal text, comma or point) to lamports; null unless a positive amount. */
    fun solToLamports(s: String): Long? = runCatching {
        // "1,5" becomes 1.5, then 1500000000 lamports. Fractions below a lamport are dropped, and
        // values past the Long range throw, which gives null.
        BigDecimal(s.trim().replace(',', '.')).movePointRight(9).toBigInteger().longValueExact()
    }.getOrNull()?.takeIf { it > 0 }

    /** The SLIP-0010 ed25519 vectors (seed 000102…0f, m and m/0') and base58 of the system program. */
    fun selfTest(): Boolean = runCatching {
        val seed = ByteArray(16) { it.toByte() }
        fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        hex(slip10(seed, LongArray(0))) == "2b4be7f19ee27bbf30c667b642d5f4aa69fd169872f8fc3059c08ebae2eb19e7" &&
            hex(publicKey(slip10(seed, longArrayOf(HARDENED)))) == "8c8a13df77a28f3445213a0f432fde644acaa215fc72dcdf300d5efaa85d350c" &&
            Wif.base58(ByteArray(32)) == "1".repeat(32)
    }.getOrDefault(false)

    /**
     * Proxy nodes are tried first; the public endpoints are appended only when
     * EthEngine.publicRpcs is on.
     */
    fun rpcs(): List<String> =
        EthEngine.nodeProxyBases.map { "${it.trimEnd('/')}/rpc/solana" } + if (EthEngine.publicRpcs) PUBLIC_RPCS else emptyList()

    private fun post(url: String, body: String): String? {
        val c = URL(url).openConnection() as HttpURLConnection
        return try {
            // The limits are 8 s to connect and 12 s to read. Any failure, including a status
            // outside 2xx, gives null so the caller moves to the next URL.
            c.requestMethod = "POST"; c.connectTimeout = 8000; c.readTimeout = 12000; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
            if (c.responseCode !in 200..299) null else c.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) { null } finally { c.disconnect() }
    }

    /**
     * The id is always 1. Each call opens its own connection, so answers can't be mixed up.
     */
    private fun body(method: String, paramsJson: String) = """{"jsonrpc":"2.0","id":1,"method":"$method","params":$paramsJson}"""

    /** The first answer with a "result" from the RPC list; null when none gave one. */
    fun rpcCall(method: String, paramsJson: String): String? =
        rpcs().firstNotNullOfOrNull { url -> post(url, body(method, paramsJson))?.takeIf { "\"result\"" in it } }

    /**
     * The first integer after "value" is taken as the balance; null when no node answered or the
     * field is absent.
     */
    fun balanceLamports(address: String): BigInteger? =
        rpcCall("getBalance", "[\"$address\"]")?.let { Regex("\"value\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1)?.toBigInteger() }

    /**
     * Only finalized blockhashes are requested, and the pattern accepts base58 characters only.
     */
    fun latestBlockhash(): String? =
        rpcCall("getLatestBlockhash", "[{\"commitment\":\"finalized\"}]")?.let { Regex("\"blockhash\"\\s*:\\s*\"([1-9A-HJ-NP-Za-km-z]+)\"").find(it)?.groupValues?.get(1) }

    /**
     * This is Solana's compact-u16 in at most two bytes, which covers values below 16384: 3
     * encodes as 03 and 200 as c8 01.
     */
    private fun compact(n: Int): ByteArray = if (n < 0x80) byteArrayOf(n.toByte()) else byteArrayOf((n and 0x7f or 0x80).toByte(), (n shr 7).toByte())

    /** A signed legacy transaction moving [lamports] to [to] with the system program, in base64. */
    fun buildTransfer(mnemonic: String, to: String, lamports: Long, blockhashB58: String): String {
        val seed = seedKey(mnemonic)
        val toKey = requireNotNull(Wif.base58Decode(to)?.takeIf { it.size == 32 }) { "bad address" }
        val hash = requireNotNull(Wif.base58Decode(blockhashB58)?.takeIf { it.size == 32 }) { "bad blockhash" }
        // The data is system instruction 2 (transfer) as a little-endian u32, then lamports as a
        // little-endian u64. The accounts are sender, recipient and system program, and the
        // instruction names program index 2 with accounts 0 and 1.
        val data = byteArrayOf(2, 0, 0, 0) + ByteArray(8) { (lamports shr (8 * it)).toByte() }
        // Header: one signer, no read-only signer, one read-only account (the system program).
        val message = byteArrayOf(1, 0, 1) + compact(3) + publicKey(seed) + toKey + ByteArray(32) + hash +
            compact(1) + byteArrayOf(2) + compact(2) + byteArrayOf(0, 1) + compact(data.size) + data
        // The wire form is the signature count, then the 64-byte signature over the message, then
        // the message.
        return Base64.getEncoder().encodeToString(compact(1) + Ed25519Sign(seed).sign(message) + message)
    }

    /** Broadcasts [wire] (base64); the answer is the transaction's signature, or the last refusal's message. */
    fun sendTx(wire: String): SendResult {
        // This keeps the last refusal's message; a success from a later node still wins.
        var err: String? = null
        for (url in rpcs()) {
            // A node that gives no answer is skipped and leaves err unchanged.
            val txt = post(url, body("sendTransaction", "[\"$wire\",{\"encoding\":\"base64\"}]")) ?: continue
            Regex("\"result\"\\s*:\\s*\"([1-9A-HJ-NP-Za-km-z]+)\"").find(txt)?.let { return SendResult.Ok(it.groupValues[1]) }
            Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(txt)?.let { err = it.groupValues[1] }
        }
        // "sol-rpc" is used when no node returned a message at all.
        return SendResult.Err(err ?: "sol-rpc")
    }
}
