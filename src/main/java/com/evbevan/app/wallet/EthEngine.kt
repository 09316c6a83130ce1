/*
 * Turns a mnemonic into an Ethereum key and address, signs type-2 transactions, and queries
 * providers over JSON-RPC, all as functions of one object. Key data flows bip39Seed → HMAC-SHA512
 * master → ckd per path index → mul for the public point → keccak256 for the address and its
 * checksum. Signing runs the RLP-encoded fields through keccak256, draws the nonce from rfc6979,
 * signs in signHash, then encodes the list again with parity, r and s. Every network call goes
 * through httpPostJson, trying URLs in order until one answers usefully; nodeProxyBases,
 * publicRpcs and lastRpc are the shared mutable state. buildSignedTx takes nonce and fees as
 * arguments, so those come first from nonceOf, baseFeeWei, priorityFeeWei and feeFor.
 */
package com.evbevan.app.wallet

import java.math.BigDecimal
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Minimal Ethereum engine: Keccak-256, BIP-39/BIP-32 for the path
 * m/44'/60'/0'/0/0, secp256k1 and EIP-1559 transactions. The
 * checks against public vectors are run with selfTest().
 */
object EthEngine {

    /**
     * P is the modulus for every coordinate operation in add, while N bounds private scalars and
     * signature values in ckd, rfc6979 and signHash; these are the secp256k1 parameters named in
     * the header, with (GX, GY) as the base point.
     */
    private val P = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16)
    private val N = BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16)
    private val GX = BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16)
    private val GY = BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16)
    private val THREE = BigInteger.valueOf(3)
    private val TWO = BigInteger.TWO

    /**
     * Affine point; the point at infinity has no Pt and is carried as null by add and mul.
     */
    private data class Pt(val x: BigInteger, val y: BigInteger)

    /**
     * Base point that mul multiplies by default.
     */
    private val G = Pt(GX, GY)

    /**
     * Affine group law where null stands for the identity, so add(null, q) is q. Inverse points
     * (same x, y values summing to 0 mod P) give null. Otherwise lam is the chord slope for
     * distinct points or the tangent slope 3x²/2y for doubling; the tangent has no extra term
     * because the curve's a coefficient is 0. Division is done by modInverse mod P.
     */
    private fun add(p1: Pt?, p2: Pt?): Pt? {
        if (p1 == null) return p2
        if (p2 == null) return p1
        if (p1.x == p2.x && (p1.y + p2.y).mod(P) == BigInteger.ZERO) return null
        /**
         * A plain % P is enough here because both factors are already reduced to non-negative
         * values.
         */
        val lam: BigInteger = if (p1 != p2) {
            (p2.y - p1.y).mod(P) * (p2.x - p1.x).mod(P).modInverse(P) % P
        } else {
            (THREE * p1.x * p1.x).mod(P) * (TWO * p1.y).modInverse(P) % P
        }
        val x3 = (lam * lam - p1.x - p2.x).mod(P)
        val y3 = (lam * (p1.x - x3) - p1.y).mod(P)
        return Pt(x3, y3)
    }

    /**
     * Right-to-left double-and-add: acc runs through base, 2·base, 4·base, and res adds acc
     * whenever the current low bit of k is set. For k = 5 (binary 101): bit 0 gives res = G and
     * acc = 2G; bit 1 is clear and acc becomes 4G; bit 2 gives res = G + 4G = 5G.
     */
    private fun mul(k0: BigInteger, base: Pt = G): Pt {
        var k = k0
        var res: Pt? = null
        var acc: Pt? = base
        while (k.signum() > 0) {
            if (k.testBit(0)) res = add(res, acc)
            acc = add(acc, acc)
            k = k shr 1
        }
        // A zero or negative k, or a product equal to the identity, ends here with an exception.
        if (res == null) error("punto en el infinito")
        return res
    }

    // ---------- Keccak-256 (KECCAK-f[1600], capacity 512, 24 rounds) ----------
    private fun rotl(x: Long, n: Int): Long = if (n == 0) x else (x shl n) or (x ushr (64 - n))

    /**
     * One Keccak-f[1600] permutation in place on st, indexed st[x][y] as 64-bit lanes. Each of the
     * 24 rounds runs column parity (c, d), per-lane rotation by r with the lane moved to
     * b[y][(2x+3y) mod 5], the nonlinear row step, and finally an XOR of that round's rc entry
     * into lane (0,0).
     */
    private fun keccakF(st: Array<LongArray>) {
        // One constant per round, indexed by round.
        val rc = longArrayOf(
            0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AuL.toLong(),
            0x8000000080008000uL.toLong(), 0x000000000000808BL, 0x0000000080000001L,
            0x8000000080008081uL.toLong(), 0x8000000000008009uL.toLong(), 0x000000000000008AL,
            0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL,
            0x000000008000808BL, 0x800000000000008BuL.toLong(), 0x8000000000008089uL.toLong(),
            0x8000000000008003uL.toLong(), 0x8000000000008002uL.toLong(), 0x8000000000000080uL.toLong(),
            0x000000000000800AL, 0x800000008000000AuL.toLong(), 0x8000000080008081uL.toLong(),
            0x8000000000008080uL.toLong(), 0x0000000080000001L, 0x8000000080008008uL.toLong()
        )
        // Rotation amounts per lane, read as r[x][y] to match the indexing of st.
        val r = arrayOf(
            intArrayOf(0, 36, 3, 41, 18),
            intArrayOf(1, 44, 10, 45, 2),
            intArrayOf(62, 6, 43, 15, 61),
            intArrayOf(28, 55, 25, 21, 56),
            intArrayOf(27, 20, 39, 8, 14)
        )
        for (round in 0 until 24) {
            // c[x] is the XOR of column x; d[x] combines the columns on either side, and XORing d
            // into every lane spreads each column's parity across the state.
            val c = LongArray(5) { x -> st[x][0] xor st[x][1] xor st[x][2] xor st[x][3] xor st[x][4] }
            val d = LongArray(5) { x -> c[(x + 4) % 5] xor rotl(c[(x + 1) % 5], 1) }
            for (x in 0 until 5) for (y in 0 until 5) st[x][y] = st[x][y] xor d[x]
            val b = Array(5) { LongArray(5) }
            // b is written with lanes moved to new positions so the next step can read it row-wise
            // with the same [x][y] indexing.
            for (x in 0 until 5) for (y in 0 until 5) b[y][(2 * x + 3 * y) % 5] = rotl(st[x][y], r[x][y])
            for (x in 0 until 5) for (y in 0 until 5)
                // Each lane is XORed with (NOT next) AND next-but-one along its row; reading from
                // b, not st, keeps the row inputs unchanged while st is overwritten.
                st[x][y] = b[x][y] xor (b[(x + 1) % 5][y].inv() and b[(x + 2) % 5][y])
            st[0][0] = st[0][0] xor rc[round]
        }
    }

    /**
     * Sponge with a 136-byte rate: pads, XORs each block into the first 17 lanes, permutes, then
     * squeezes 32 bytes from the first four lanes. The 0x01 padding byte makes this the original
     * Keccak-256, not SHA3-256.
     */
    internal fun keccak256(msg: ByteArray): ByteArray {
        val rate = 136
        val st = Array(5) { LongArray(5) }
        // Padding adds 0x01, zeros and a final 0x80 so the length is a multiple of 136; when only
        // one byte is free (size ≡ 135 mod 136) both markers share it as 0x81. Empty input becomes
        // 0x01, 134 zeros, 0x80 (one block), while 136 bytes of input need a whole second block
        // (272 bytes).
        val padded = if (msg.size % rate == rate - 1) {
            msg + byteArrayOf(0x81.toByte())
        } else {
            msg + byteArrayOf(0x01) + ByteArray((rate - 2 - (msg.size % rate))) { 0 } + byteArrayOf(0x80.toByte())
        }
        var off = 0
        while (off < padded.size) {
            for (i in 0 until rate / 8) {
                var lane = 0L
                // Bytes are assembled little-endian into each lane, and lane i sits at st[i % 5][i
                // / 5], so lane 7 lands at st[2][1].
                for (b in 0 until 8) lane = lane or
                    ((padded[off + i * 8 + b].toLong() and 0xFF) shl (8 * b))
                st[i % 5][i / 5] = st[i % 5][i / 5] xor lane
            }
            keccakF(st)
            off += rate
        }
        val out = ByteArray(32)
        for (i in 0 until 4) {
            val lane = st[i % 5][i / 5]
            // Output is also little-endian per lane, giving 4 × 8 = 32 bytes.
            for (b in 0 until 8) out[i * 8 + b] = ((lane ushr (8 * b)) and 0xFF).toByte()
        }
        return out
    }

    // ---------- HMAC / PBKDF2 / BIP-39 / BIP-32 ----------
    private fun hmacSha512(key: ByteArray, msg: ByteArray): ByteArray {
        // A new Mac per call, so no instance is shared between callers.
        val m = Mac.getInstance("HmacSHA512")
        m.init(SecretKeySpec(key, "HmacSHA512"))
        return m.doFinal(msg)
    }

    /** PBKDF2-HMAC-SHA512 with 2048 iterations, a single 64-byte output */
    internal fun bip39Seed(mnemonic: String): ByteArray {
        // The salt is "mnemonic" with no passphrase, followed by the 4-byte block index 1, so only
        // the first 64-byte PBKDF2 block is produced. The first HMAC is U1; it plus the 2047
        // repeats make 2048 iterations, each XORed into out. The phrase's bytes are used exactly
        // as given.
        val pass = mnemonic.toByteArray(Charsets.UTF_8)
        val salt = "mnemonic".toByteArray(Charsets.UTF_8) + byteArrayOf(0, 0, 0, 1)
        var u = hmacSha512(pass, salt)
        val out = u.copyOf()
        repeat(2047) {
            u = hmacSha512(pass, u)
            for (i in out.indices) out[i] = (out[i].toInt() xor u[i].toInt()).toByte()
        }
        return out
    }

    /**
     * Fixed 32-byte big-endian unsigned form. toByteArray is minimal two's complement, so a value
     * with its top bit set gets an extra leading 0x00 (33 bytes), which is dropped; shorter arrays
     * are left-padded, e.g. 1 becomes 31 zero bytes then 0x01. The last branch keeps the low 32
     * bytes of anything longer.
     */
    internal fun be32(x: BigInteger): ByteArray {
        val b = x.toByteArray()
        val out = ByteArray(32)
        when {
            b.size == 32 -> return b
            b.size == 33 && b[0].toInt() == 0 -> System.arraycopy(b, 1, out, 0, 32)
            b.size < 32 -> System.arraycopy(b, 0, out, 32 - b.size, b.size)
            else -> System.arraycopy(b, b.size - 32, out, 0, 32)
        }
        return out
    }

    /**
     * Big-endian low 32 bits of i; HARDENED + 44 serialises as 80 00 00 2C.
     */
    private fun ser32(i: Long): ByteArray = byteArrayOf(
        (i ushr 24).toByte(), (i ushr 16).toByte(), (i ushr 8).toByte(), i.toByte()
    )

    /**
     * Compressed encoding: 0x02 when y is even, 0x03 when odd, then x, 33 bytes in all.
     */
    private fun serP(p: Pt): ByteArray {
        val prefix: Byte = if (p.y.testBit(0)) 0x03 else 0x02
        return byteArrayOf(prefix) + be32(p.x)
    }

    /** Private child derivation (CKDpriv). Hardened only from a private parent. */
    internal fun ckd(k: BigInteger, c: ByteArray, i: Long): Pair<BigInteger, ByteArray> {
        // Hardened indices hash 0x00 || private key || index, normal ones the compressed public
        // key || index; both inputs are 37 bytes. The left half of the HMAC-SHA512 output, added
        // to the parent key mod N, is the child key; the right half is the child chain code.
        val data = if (i >= HARDENED) {
            byteArrayOf(0) + be32(k) + ser32(i)
        } else {
            serP(mul(k)) + ser32(i)
        }
        val i512 = hmacSha512(c, data)
        val il = BigInteger(1, i512.copyOfRange(0, 32))
        val child = (il + k).mod(N)
        return child to i512.copyOfRange(32, 64)
    }

    /**
     * 2^31; indices at or above this take the hardened branch in ckd.
     */
    private const val HARDENED = 0x80000000L

    /** m/44'/60'/0'/0/0 -> private key */
    private fun derivePriv(mnemonic: String): BigInteger {
        // Master key: HMAC-SHA512 keyed with "Bitcoin seed" over the 64-byte seed; the left 32
        // bytes become the key, reduced mod N, and the right 32 the chain code.
        val master = hmacSha512("Bitcoin seed".toByteArray(), bip39Seed(mnemonic))
        var k = BigInteger(1, master.copyOfRange(0, 32)).mod(N)
        var c = master.copyOfRange(32, 64)
        // Three hardened steps then two normal ones; each step's key and chain code feed the next.
        for (idx in longArrayOf(HARDENED + 44, HARDENED + 60, HARDENED + 0, 0, 0)) {
            val (k2, c2) = ckd(k, c, idx)
            k = k2; c = c2
        }
        return k
    }

    /**
     * and 0xFF maps signed bytes to 0..255, so -1 prints as "ff" rather than a negative number.
     */
    private fun ByteArray.toHex(): String =
        joinToString("") { "%02x".format(it.toInt() and 0xFF) }

    /** 0x + 64 hex: private key m/44'/60'/0'/0/0 for signing transactions */
    fun privateKeyHex(mnemonic: String): String =
        "0x" + derivePriv(mnemonic).toString(16).padStart(64, '0')

    /** Checksummed address m/44'/60'/0'/0/0 */
    fun addressFor(mnemonic: String): String {
        // Each call repeats the full derivation, including the 2048 PBKDF2 iterations.
        val k = derivePriv(mnemonic)
        val pub = mul(k)
        // Both coordinates are fixed at 32 bytes, so the hash input is always 64 bytes.
        val pubBytes = be32(pub.x) + be32(pub.y) // without the 0x04 prefix
        val hash = keccak256(pubBytes)
        // The address is the last 20 bytes (offsets 12..31) of the hash, as 40 lowercase hex
        // digits.
        val addr40 = hash.copyOfRange(12, 32).toHex()
        // The checksum hash is taken over the ASCII text of those 40 lowercase digits, not over
        // the raw bytes.
        val sum = keccak256(addr40.toByteArray(Charsets.US_ASCII)).toHex()
        val sb = StringBuilder("0x")
        // Digits pass through; a letter is uppercased when the checksum hash's hex digit at the
        // same position is 8 or more, e.g. 'a' under a hash digit 'c' becomes 'A', under '3' stays
        // 'a'.
        for (i in addr40.indices) {
            val ch = addr40[i]
            sb.append(
                if (ch in 'a'..'f' &&
                    Character.digit(sum[i], 16) >= 8
                ) ch.uppercaseChar() else ch
            )
        }
        return sb.toString()
    }

    // ---------- Balance via public RPC (standard JSON-RPC protocol) ----------

    private val RPCS = listOf(
        "https://ethereum-rpc.publicnode.com",
        "https://1rpc.io/eth",
        "https://eth.drpc.org",
        "https://rpc.ankr.com/eth"
    )

    /** EVM chains with their public RPC. The same engine for all of them. */
    data class Chain(
        val symbol: String,       // native ticker that is shown
        val name: String,
        val chainId: Long,        // EIP-155, per-chain replay protection
        val minPriorityWei: BigInteger, // minimum tip
        /** Name of the chain in the proxy nodes' `/rpc/<name>` path. */
        val ankrName: String,
        /** Direct public RPCs, asked after the proxies. */
        val rpcs: List<String>
    )

    /**
     * Each entry pairs a chainId for signing with its proxy path name and fallback URLs; Ethereum
     * reuses RPCS. minPriorityWei is in wei, so 1_000_000_000 is 1 gwei and 30_000_000_000 is 30
     * gwei.
     */
    val CHAINS = listOf(
        Chain(
            "ETH", "Ethereum", 1L, BigInteger.valueOf(1_000_000_000L),
            "eth", RPCS
        ),
        Chain(
            "POL", "Polygon", 137L, BigInteger.valueOf(30_000_000_000L),
            "polygon", listOf(
                "https://polygon-bor-rpc.publicnode.com",
                "https://1rpc.io/matic",
                "https://polygon.drpc.org"
            )
        ),
        Chain(
            "BNB", "BNB Chain", 56L, BigInteger.valueOf(1_000_000_000L),
            "bsc", listOf(
                "https://bsc-rpc.publicnode.com",
                "https://1rpc.io/bnb",
                "https://bsc.drpc.org"
            )
        ),
        Chain(
            "AVAX", "Avalanche", 43114L, BigInteger.valueOf(2_000_000_000L),
            "avalanche", listOf(
                "https://avalanche-c-chain-rpc.publicnode.com",
                "https://1rpc.io/avax/c",
                "https://avalanche.drpc.org"
            )
        )
    )

    /**
     * Exact, case-sensitive match on the ticker; null when nothing matches.
     */
    fun chainBySymbol(sym: String): Chain? = CHAINS.firstOrNull { it.symbol == sym }

    /** Bases of the proxy nodes, asked before each chain's public RPCs. */
    @Volatile
    var nodeProxyBases: List<String> = listOf(
        "https://nodemax.proxy.example",
        "https://node1.proxy.example",
        "https://node2.proxy.example"
    )

    /** Off when a setting points the proxies at chosen hosts: then only those are asked. */
    @Volatile
    var publicRpcs = true

    /**
     * RPCs to ask for [chain]: first the proxies
     * (`<base>/rpc/<ankrName>`), then the chain's direct public ones.
     */
    fun rpcsFor(chain: Chain): List<String> {
        val primary = nodeProxyBases.map {
            "${it.trimEnd('/')}/rpc/${chain.ankrName}"
        }
        return primary + if (publicRpcs) chain.rpcs else emptyList()
    }

    @Volatile
    var lastRpc: String? = null
        private set

    /** Balance in wei (18 decimals) or null if every RPC fails */
    fun balanceWei(address: String, rpcs: List<String> = RPCS): BigInteger? {
        // The default list is the Ethereum one, so other chains need rpcs passed in, for example
        // from rpcsFor.
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_getBalance","params":["$address","latest"]}"""
            .toByteArray(Charsets.UTF_8)
        for (rpc in rpcs) {
            try {
                val txt = httpPostJson(rpc, body) ?: continue
                // The result is pulled with a regex instead of a JSON parser; an error reply or a
                // non-hex result does not match and the next provider is tried. "0x" with no
                // digits counts as zero.
                val hex = Regex("\"result\"\\s*:\\s*\"0x([0-9a-fA-F]*)\"")
                    .find(txt)?.groupValues?.get(1) ?: continue
                lastRpc = rpc
                return if (hex.isEmpty()) BigInteger.ZERO else BigInteger(hex, 16)
            } catch (e: Exception) {
                continue
            }
        }
        return null
    }

    /**
     * A fresh connection per call with 8-second connect and read timeouts. Any non-2xx status or
     * exception yields null, so callers treat an HTTP error body the same as no answer; disconnect
     * runs in finally on every path, including the early return.
     */
    private fun httpPostJson(url: String, body: ByteArray): String? {
        val c = URL(url).openConnection() as HttpURLConnection
        return try {
            c.requestMethod = "POST"
            c.connectTimeout = 8000
            c.readTimeout = 8000
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // Mobile browser User-Agent
            c.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 14; K) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36"
            )
            c.outputStream.use { it.write(body) }
            if (c.responseCode !in 200..299) return null
            // Kotlin's bufferedReader defaults to UTF-8; the text is the value of the try
            // expression.
            c.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        } finally {
            c.disconnect()
        }
    }

    // ---------- Generic on-chain JSON-RPC ----------

    private fun rpcBody(method: String, params: String): ByteArray =
        """{"jsonrpc":"2.0","id":1,"method":"$method","params":$params}"""
            .toByteArray(Charsets.UTF_8)

    /**
     * First JSON-RPC response with `"result"` from the chain of
     * providers; null if all fail (no network / no provider).
     */
    private fun rpcFirst(method: String, params: String, rpcs: List<String> = RPCS): String? {
        // Only checks that the text contains a "result" key, so callers still parse or reject its
        // value; JSON-RPC error replies lack that key and move the loop on.
        val body = rpcBody(method, params)
        for (rpc in rpcs) {
            try {
                val txt = httpPostJson(rpc, body) ?: continue
                if (!txt.contains("\"result\"")) continue
                lastRpc = rpc
                return txt
            } catch (e: Exception) {
                continue
            }
        }
        return null
    }

    /**
     * Group 1 is the hex after 0x and can be empty for "0x", which callers treat as zero.
     */
    private fun resultHex(res: String): String? =
        Regex("\"result\"\\s*:\\s*\"0x([0-9a-fA-F]*)\"").find(res)?.groupValues?.get(1)

    /** The account's pending nonce, or null. */
    fun nonceOf(address: String, rpcs: List<String> = RPCS): Long? {
        // "pending" also counts transactions already broadcast but not yet mined, so back-to-back
        // sends get distinct nonces.
        val res = rpcFirst("eth_getTransactionCount", "[\"$address\",\"pending\"]", rpcs)
            ?: return null
        val hex = resultHex(res) ?: return null
        return if (hex.isEmpty()) 0L else BigInteger(hex, 16).toLong()
    }

    // ---------- EIP-1559 fee oracle ----------
    //
    // maxFeePerGas = 2*baseFee + tip (3*baseFee at FAST). The tip
    // never goes below the given floor.

    /** baseFeePerGas of the latest block (wei) or null. */
    fun baseFeeWei(rpcs: List<String> = RPCS): BigInteger? {
        // The false parameter asks for transaction hashes only, keeping the reply small.
        // baseFeePerGas needs at least one hex digit; a block without the field gives null.
        val res = rpcFirst("eth_getBlockByNumber", "[\"latest\",false]", rpcs) ?: return null
        return Regex("\"baseFeePerGas\"\\s*:\\s*\"0x([0-9a-fA-F]+)\"")
            .find(res)?.groupValues?.get(1)?.let { BigInteger(it, 16) }
    }

    /** Tip suggested by the provider (wei), with floor [floorWei]. */
    fun priorityFeeWei(
        rpcs: List<String> = RPCS,
        floorWei: BigInteger = BigInteger.valueOf(1_500_000_000L)
    ): BigInteger {
        // With no reply or an empty result the suggestion falls back to 1.5 gwei, and the floor is
        // then applied: a suggested 1 gwei with the default floor yields 1.5 gwei, a suggested 2
        // gwei stays 2 gwei.
        val res = rpcFirst("eth_maxPriorityFeePerGas", "[]", rpcs)
        val hex = res?.let { resultHex(it)?.takeIf { h -> h.isNotEmpty() } }
        val suggested = hex?.let { BigInteger(it, 16) } ?: BigInteger.valueOf(1_500_000_000L)
        return suggested.max(floorWei)
    }

    /**
     * Ordered from cheapest to fastest; feeFor maps each level to its multipliers.
     */
    enum class FeeLevel { SLOWEST, SLOW, NORMAL, FAST }

    /**
     * Multiplies before dividing, so only the final integer division truncates, e.g. 7 wei × 5 / 4
     * = 8 wei.
     */
    private fun feeForMul(x: BigInteger, mul: Long, div: Long): BigInteger =
        x * BigInteger.valueOf(mul) / BigInteger.valueOf(div)

    /**
     * (tip, maxFee) for [level]: the tip goes up x5/4 at SLOW, x8/5
     * at NORMAL and x3 at FAST; maxFee = base*2 (base*3 at FAST) + tip.
     */
    fun feeFor(level: FeeLevel, baseWei: BigInteger, prioWei: BigInteger): Pair<BigInteger, BigInteger> {
        // Worked example with base 10 gwei and tip 2 gwei: SLOWEST gives (2, 22) gwei, SLOW (2.5,
        // 22.5), NORMAL (3.2, 23.2), FAST (6, 36).
        val prio = when (level) {
            FeeLevel.SLOWEST -> prioWei
            FeeLevel.SLOW -> feeForMul(prioWei, 5, 4)
            FeeLevel.NORMAL -> feeForMul(prioWei, 8, 5)
            FeeLevel.FAST -> prioWei * BigInteger.valueOf(3)
        }
        val maxFee = baseWei * BigInteger.valueOf(if (level == FeeLevel.FAST) 3 else 2) + prio
        return prio to maxFee
    }

    /** Result of eth_sendRawTransaction from the first provider that
     *  accepts. [Err] carries a provider's last rejection message
     *  or a generic message if all of them failed. */
    sealed class SendResult {
        data class Ok(val txHash: String) : SendResult()
        data class Err(val message: String) : SendResult()
    }

    /**
     * Tries providers in order until one returns a transaction hash. A reply with no hash but with
     * an error "message" stores that text and the loop goes on, so Err carries the latest
     * rejection; exceptions and non-2xx replies leave lastErr as it was.
     */
    fun sendRawTx(rawHex: String, rpcs: List<String> = RPCS): SendResult {
        val body = rpcBody("eth_sendRawTransaction", "[\"$rawHex\"]")
        var lastErr: String? = null
        for (rpc in rpcs) {
            try {
                val txt = httpPostJson(rpc, body) ?: continue
                // Requires at least one hex digit after 0x, unlike resultHex.
                val ok = Regex("\"result\"\\s*:\\s*\"(0x[0-9a-fA-F]+)\"").find(txt)
                if (ok != null) {
                    lastRpc = rpc
                    return SendResult.Ok(ok.groupValues[1])
                }
                Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(txt)?.let { lastErr = it.groupValues[1] }
            } catch (e: Exception) {
                continue
            }
        }
        return SendResult.Err(lastErr ?: "ningun RPC acepto la transaccion")
    }

    // ---------- RFC 6979 + ECDSA + EIP-1559 (type 2) ----------

    private fun hmacSha256(key: ByteArray, msg: ByteArray): ByteArray {
        val m = Mac.getInstance("HmacSHA256")
        m.init(SecretKeySpec(key, "HmacSHA256"))
        return m.doFinal(msg)
    }

    /**
     * Minimal big-endian unsigned bytes, as RLP integers need: zero becomes an empty array and the
     * sign byte is stripped, so 128, which toByteArray gives as [0x00, 0x80], returns [0x80].
     */
    private fun toBytesInt(x: BigInteger): ByteArray {
        if (x.signum() == 0) return ByteArray(0)
        val b = x.toByteArray()
        return if (b[0].toInt() == 0) b.copyOfRange(1, b.size) else b
    }

    /**
     * RLP length prefix for strings (offset 0x80) or lists (0xC0). Under 56 bytes it is one byte,
     * offset + length; otherwise offset + 55 + the byte count of the length, followed by the
     * length bytes. A 100-byte string gets 0xB8 0x64; a 114-byte list payload gets 0xF8 0x72.
     */
    private fun rlpLen(l: Int, offset: Int): ByteArray {
        if (l < 56) return byteArrayOf((l + offset).toByte())
        val t = toBytesInt(BigInteger.valueOf(l.toLong()))
        return byteArrayOf((t.size + offset + 55).toByte()) + t
    }

    /**
     * A single byte below 0x80 encodes as itself; everything else gets a prefix, so empty becomes
     * 0x80 and the lone byte 0x80 becomes 0x81 0x80.
     */
    private fun rlpStr(b: ByteArray): ByteArray =
        if (b.size == 1 && (b[0].toInt() and 0xFF) < 0x80) b else rlpLen(b.size, 0x80) + b

    /**
     * Items must already be RLP-encoded; they are concatenated and prefixed with the total payload
     * length.
     */
    private fun rlpList(items: List<ByteArray>): ByteArray {
        val cat = items.fold(ByteArray(0)) { acc, bytes -> acc + bytes }
        return rlpLen(cat.size, 0xC0) + cat
    }

    /** RFC 6979: deterministic nonce k for the signature (no random generator) */
    private fun rfc6979(z: BigInteger, d: BigInteger): BigInteger {
        // Deterministic nonce via HMAC-SHA256: V starts as 32 bytes of 0x01 and K as 32 zero
        // bytes, and both are refreshed twice over the key x and reduced hash h, separated by 0x00
        // then 0x01. Each loop turn draws one 32-byte V as a candidate, accepted in 1..N-1;
        // otherwise K is reseeded with V || 0x00. The same z and d always give the same k.
        val x = be32(d)
        val h = be32(z.mod(N))
        var v = ByteArray(32) { 1 }
        var k = ByteArray(32) { 0 }
        k = hmacSha256(k, v + byteArrayOf(0) + x + h)
        v = hmacSha256(k, v)
        k = hmacSha256(k, v + byteArrayOf(1) + x + h)
        v = hmacSha256(k, v)
        while (true) {
            v = hmacSha256(k, v)
            val r = BigInteger(1, v)
            if (r.signum() > 0 && r < N) return r
            k = hmacSha256(k, v + byteArrayOf(0))
            v = hmacSha256(k, v)
        }
    }

    /** ECDSA with low-S; returns (r, s, parity of Y) */
    internal fun signHash(z: BigInteger, d: BigInteger): Triple<BigInteger, BigInteger, Int> {
        // r is the x of k·G mod N, s = k⁻¹(z + r·d) mod N, and v the parity of that point's y. An
        // s above N/2 is replaced by N - s, which matches the negated point, so the parity bit
        // flips with it. Both zero checks restart the loop.
        while (true) {
            val k = rfc6979(z, d)
            val rp = mul(k)
            val rr = rp.x.mod(N)
            if (rr.signum() == 0) continue
            var v = if (rp.y.testBit(0)) 1 else 0
            var s = (k.modInverse(N) * (z + rr * d)).mod(N)
            if (s.signum() == 0) continue
            val h = N shr 1
            if (s > h) { s = N - s; v = v xor 1 }
            return Triple(rr, s, v)
        }
    }

    /**
     * Signed EIP-1559 transaction:
     * - without [data] (or ByteArray(0)) -> native ETH to the address;
     * - with [data] -> ERC-20 (see [erc20TransferData]) addressed to the
     *   CONTRACT, value=0.
     *
     * The destination address must be exactly 20 bytes; otherwise
     * IllegalArgumentException is thrown.
     */
    fun buildSignedTx(
        priv: BigInteger,
        nonce: Long,
        maxPriorityWei: BigInteger,
        maxFeeWei: BigInteger,
        gasLimit: Long,
        toHex: String,
        valueWei: BigInteger,
        chainId: Long = 1L,
        data: ByteArray = ByteArray(0)
    ): String {
        // hexToBytes accepts an optional 0x and either case; the require rejects anything that is
        // not exactly 20 bytes.
        val to = hexToBytes(toHex)
        require(to.size == 20) { "direccion destino invalida" }
        // The nine fields in type-2 order: chainId, nonce, tip, max fee, gas limit, to, value,
        // data, access list. Integers go through toBytesInt, so zero encodes as 0x80; chainId 137
        // is the byte 0x89, which needs a prefix and encodes as 0x81 0x89, while chainId 1 encodes
        // as 0x01.
        val fields = listOf(
            rlpStr(toBytesInt(BigInteger.valueOf(chainId))),
            rlpStr(toBytesInt(BigInteger.valueOf(nonce))),
            rlpStr(toBytesInt(maxPriorityWei)),
            rlpStr(toBytesInt(maxFeeWei)),
            rlpStr(toBytesInt(BigInteger.valueOf(gasLimit))),
            rlpStr(to),
            rlpStr(toBytesInt(valueWei)),
            rlpStr(data),
            byteArrayOf(0xC0.toByte()) // empty accessList
        )
        // The signed hash is keccak256 of the type byte 0x02 followed by the unsigned list.
        val signingHash = BigInteger(
            1, keccak256(byteArrayOf(0x02) + rlpList(fields))
        )
        val (r, s, parity) = signHash(signingHash, priv)
        // Appends yParity, r and s; parity 0 encodes as 0x80, and an r or s with a leading zero
        // byte is shortened, e.g. to 31 bytes under prefix 0x9f.
        val signed = fields + listOf(
            rlpStr(toBytesInt(BigInteger.valueOf(parity.toLong()))),
            rlpStr(toBytesInt(r)),
            rlpStr(toBytesInt(s))
        )
        // Output is 0x, the type byte 02, then the signed RLP list, all lowercase hex.
        return "0x" + (byteArrayOf(0x02) + rlpList(signed)).toHex()
    }

    /**
     * Strips an optional 0x or 0X and left-pads odd lengths, so "abc" becomes 0x0a 0xbc; each
     * digit pair becomes one byte.
     */
    private fun hexToBytes(hex: String): ByteArray {
        val s = if (hex.startsWith("0x") || hex.startsWith("0X")) hex.substring(2) else hex
        val p = if (s.length % 2 == 1) "0$s" else s
        return ByteArray(p.length / 2) {
            ((Character.digit(p[it * 2], 16) shl 4) +
                Character.digit(p[it * 2 + 1], 16)).toByte()
        }
    }

    /** Private key of the phrase's standard derivation m/44'/60'/0'/0/0. */
    fun privFor(mnemonic: String): BigInteger = derivePriv(mnemonic)

    // ---------- HD with an arbitrary path ----------

    /** Derives the private key at [path] (indices already hardened where needed). */
    internal fun derivePrivPath(mnemonic: String, path: LongArray): BigInteger =
        derivePrivAndChain(mnemonic, path).first

    /** Key + chainCode at [path]. */
    internal fun derivePrivAndChain(mnemonic: String, path: LongArray): Pair<BigInteger, ByteArray> {
        // Same steps as derivePriv over the given path; an empty path returns the master key and
        // chain code unchanged.
        val master = hmacSha512("Bitcoin seed".toByteArray(), bip39Seed(mnemonic))
        var k = BigInteger(1, master.copyOfRange(0, 32)).mod(N)
        var cc = master.copyOfRange(32, 64)
        for (idx in path) {
            val (k2, c2) = ckd(k, cc, idx)
            k = k2; cc = c2
        }
        return k to cc
    }

    /** Compressed prefix 02/03 || X (33 bytes) of the point [priv]*G. */
    internal fun compressedPub(priv: BigInteger): ByteArray = serP(mul(priv))

    /**
     * Amount in ETH (decimal, e.g. "0.0042") to wei (BigInteger, 18
     * decimals). Parsed with BigDecimal, never double. Null if it does not parse
     * or is not a POSITIVE amount.
     */
    fun ethToWei(s: String): BigInteger? =
        runCatching {
            // Commas become dots, so "0,5" reads as 0.5, and BigDecimal also takes forms like
            // "1e-3" (10^15 wei). toBigInteger drops digits past the 18th decimal, so an amount
            // below 1 wei becomes 0 and, like zero and negatives, returns null.
            BigDecimal(s.trim().replace(',', '.'))
                .multiply(BigDecimal.TEN.pow(18))
                .toBigInteger()
        }.getOrNull()?.takeIf { it.signum() > 0 }

    // ---------- Addresses + ERC-20 ----------

    /** EVM address form: 0x + 40 hex. */
    fun isValidAddress(a: String): Boolean =
        Regex("^0x[0-9a-fA-F]{40}$").matches(a.trim())

    /**
     * EIP-55 checksum against the keccak of the lowercase address. An
     * all-lowercase or all-uppercase address carries NO checksum and is
     * accepted; a mixed one must match it. It only validates it, it does not recompute it.
     */
    fun isChecksumValid(address: String): Boolean {
        // Trims first; the 0x prefix must be lowercase and the body exactly 40 hex digits.
        val a = address.trim()
        if (!isValidAddress(a)) return false
        val body = a.substring(2)
        // A body with no letters equals both of its case forms and passes here.
        if (body == body.lowercase(Locale.ROOT) || body == body.uppercase(Locale.ROOT)) return true
        // Each letter is compared with the hash's hex digit at its position: 8..f requires
        // uppercase, 0..7 lowercase. One mismatched letter fails the address, as in selfTest where
        // a single letter's changed case is rejected.
        val sum = keccak256(body.lowercase(Locale.ROOT).toByteArray(Charsets.US_ASCII)).toHex()
        for (i in body.indices) {
            val ch = body[i]
            if (ch !in '0'..'9') {
                val wantUpper = Character.digit(sum[i], 16) >= 8
                if (wantUpper != (ch in 'A'..'F')) return false
            }
        }
        return true
    }

    /** A supported ERC-20 token: symbol, contract and decimals. */
    data class Erc20(val symbol: String, val address: String, val decimals: Int)

    /** The available ERC-20 tokens. */
    val TOKENS = listOf(
        Erc20("USDC", "0xA0b86991c6218b36c1d19D4a2e9Eb0cE3606eB48", 6),
        Erc20("USDT", "0xdAC17F958D2ee523a2206206994597C13D831ec7", 6),
        Erc20("DAI", "0x6B175474E89094C44Da98b954EedeAC495271d0F", 18)
    )

    /**
     * Exact, case-sensitive lookup in TOKENS; null when nothing matches.
     */
    fun tokenBySymbol(sym: String): Erc20? = TOKENS.firstOrNull { it.symbol == sym }

    /**
     * Calldata of transfer(to, amount): selector a9059cbb + address
     * padded to 32 bytes + amount in 32 bytes.
     */
    fun erc20TransferData(toHex: String, amount: BigInteger): ByteArray {
        // 68 bytes in all: the 4-byte selector, the address right-aligned in a 32-byte word after
        // 12 zero bytes, and the amount as a 32-byte big-endian word, so 1_000_000 ends in 0f 42
        // 40.
        val to = hexToBytes(toHex)
        require(to.size == 20) { "destino invalido" }
        val selector = byteArrayOf(
            0xa9.toByte(), 0x05, 0x9c.toByte(), 0xbb.toByte()
        )
        val toPad = ByteArray(32).also { System.arraycopy(to, 0, it, 32 - 20, 20) }
        val amtPad = be32(amount)
        return selector + toPad + amtPad
    }

    /**
     * ERC-20 balance via eth_call balanceOf(owner). Null if the RPC does not
     * answer or the answer does not parse.
     */
    fun tokenBalance(
        tokenHex: String,
        ownerHex: String,
        rpcs: List<String>
    ): BigInteger? {
        // Checks the address length before it is spliced into the call data.
        val owner = hexToBytes(ownerHex)
        if (owner.size != 20) return null
        val pad = "0".repeat(24)
        // Call data as hex text: the 4-byte selector, 24 zero digits (12 bytes) of padding, then
        // the 40 lowercase address digits, forming one 32-byte argument; substring(2) removes the
        // 0x prefix.
        val data = "0x70a08231" + pad + ownerHex.substring(2).lowercase(Locale.ROOT)
        val res = rpcFirst(
            "eth_call",
            "[{\"to\":\"$tokenHex\",\"data\":\"$data\"},\"latest\"]",
            rpcs
        ) ?: return null
        // The reply is the 32-byte return word read as an unsigned number; an empty "0x" counts as
        // zero.
        val hex = resultHex(res) ?: return null
        return if (hex.isEmpty()) BigInteger.ZERO else BigInteger(hex, 16)
    }

    /**
     * Raw to a readable amount with [decimals] decimals, to show a
     * token balance (e.g. 6 -> "150.25"). No decimal point if it is whole.
     */
    fun formatUnits(amount: BigInteger, decimals: Int): String {
        // Whole part by integer division; the fraction comes from the remainder, left-padded to
        // decimals digits, cut to at most 6 and stripped of trailing zeros, so it truncates rather
        // than rounds. At 6 decimals, 150250000 gives 150 and "250000" → "25", i.e. "150.25"; at
        // 18, 1234567890123456789 gives "1.234567".
        if (decimals == 0) return amount.toString()
        val base = BigInteger.TEN.pow(decimals)
        val whole = amount / base
        val frac = (amount.mod(base)).toString().padStart(decimals, '0')
            .take(minOf(decimals, 6)).trimEnd('0')
        return if (frac.isEmpty()) whole.toString() else "$whole.$frac"
    }

    /** Decimal [s] to raw units with [decimals] decimals (BigDecimal). */
    fun toUnits(s: String, decimals: Int): BigInteger? =
        runCatching {
            // Same parsing as ethToWei with 10^decimals: "150.25" at 6 decimals gives 150250000,
            // and "1.0000001" at 6 gives 1000000 because the seventh decimal is dropped.
            BigDecimal(s.trim().replace(',', '.'))
                .multiply(BigDecimal.TEN.pow(decimals))
                .toBigInteger()
        }.getOrNull()?.takeIf { it.signum() > 0 }

    /**
     * Wei to a readable amount (8 decimals max, no trailing zeros), without
     * ticker: 4200000000000000 -> "0.0042"
     */
    fun formatEth(wei: BigInteger): String {
        // The sign is handled separately so division and mod work on the magnitude. At most 8
        // decimals, truncated: 1 wei has "00000000" as its first 8 fraction digits, trims to
        // nothing and prints "0"; -1500000000000000000 prints "-1.5".
        val neg = wei.signum() < 0
        val a = wei.abs()
        val whole = a.divide(BigInteger.TEN.pow(18))
        val frac = (a.mod(BigInteger.TEN.pow(18))).toString()
            .padStart(18, '0').take(8).trimEnd('0')
        val s = if (frac.isEmpty()) whole.toString() else "$whole.$frac"
        return if (neg) "-$s" else s
    }

    // ---------- Self-test against public vectors ----------
    fun selfTest(): Boolean = try {
        // Without network, checks Keccak of empty input, the addresses of two test phrases, three
        // signed transactions (an ETH transfer, an ERC-20 transfer of 1_000_000 units sent to a
        // token contract, a chainId 137 transfer) against fixed hex, and that the checksum accepts
        // a0 but rejects a copy with one letter's case changed. rfc6979 makes the signatures
        // reproducible, so whole strings can be compared. Any Throwable, such as a failed require,
        // yields false.
        val a0 = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94"
        val phrase = "abandon abandon abandon abandon abandon abandon " +
            "abandon abandon abandon abandon abandon about"
        val mTest = "test test test test test test test test test test test junk"
        val vectorsOk = keccak256(ByteArray(0)).toHex() ==
            "c5d2460186f7233c927e7db2dcc703c0e500b653ca82273b7bfad8045d85a470" &&
            addressFor(phrase) == a0 &&
            addressFor(mTest) == "0xf39Fd6e51aad88F6F4ce6aB8827279cffFb92266"
        val ethTxOk = buildSignedTx(
            privFor(mTest), 3L, BigInteger.valueOf(1_500_000_000L), BigInteger.valueOf(30_000_000_000L),
            21000L, a0, BigInteger("10000000000000000"), 1L
        ) == "0x02f87201038459682f008506fc23ac00825208949858effd232b4033e47d90003d41ec34ecaeda94872386f26fc1000080c080a0a7d2b542cfb0ecc60c76b1e6e6f1c0053d7bcb56b597c25ec2883a2a576434f2a052ad7483905d334ee01a385b43fd5ca50e36b94de555c1b11e2c4ea4e82c5c81"
        val tokenTxOk = buildSignedTx(
            privFor(mTest), 5L, BigInteger.valueOf(1_500_000_000L), BigInteger.valueOf(30_000_000_000L),
            100000L, "0xA0b86991c6218b36c1d19D4a2e9Eb0cE3606eB48", BigInteger.ZERO, 1L,
            erc20TransferData(a0, BigInteger.valueOf(1_000_000L))
        ) == "0x02f8b101058459682f008506fc23ac00830186a094a0b86991c6218b36c1d19d4a2e9eb0ce3606eb4880b844a9059cbb0000000000000000000000009858effd232b4033e47d90003d41ec34ecaeda9400000000000000000000000000000000000000000000000000000000000f4240c001a07e2f7877d4689f7065f62df7f920b1251410c03a20d96a0e398aec4d53528b8ca002942dd4415cb25485bcfa0ecc9008e18a70b07426a39446635cf402f5928d86"
        val polTxOk = buildSignedTx(
            privFor(mTest), 7L, BigInteger.valueOf(30_000_000_000L), BigInteger.valueOf(100_000_000_000L),
            21000L, a0, BigInteger("1500000000000000000"), 137L
        ) == "0x02f8748189078506fc23ac0085174876e800825208949858effd232b4033e47d90003d41ec34ecaeda948814d1120d7b16000080c0809f88073cdffe562ffc099dbffdb46cbe3b4422b02deebd4308b568db6e973298a00f17d48f4221f0123bdf5523ca714f0fcc2f96ec33732e227c6f0ba789008cf9"
        val checksumOk = isChecksumValid(a0) &&
            !isChecksumValid("0x9858EfFD232B4033E47d90003D41EC34EcaEdA94")
        vectorsOk && ethTxOk && tokenTxOk && polTxOk && checksumOk
    } catch (e: Throwable) {
        false
    }
}
