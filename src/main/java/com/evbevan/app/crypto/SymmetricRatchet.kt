package com.evbevan.app.crypto

import com.google.crypto.tink.subtle.Hkdf
import com.google.crypto.tink.subtle.X25519
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SR-1: ephemeral X25519 keys + symmetric chain ratchet (HKDF + AES-GCM).
 */
object SymmetricRatchet {
    private const val KDF = "HMACSHA256"
    private val rng = SecureRandom()

    data class RecvKey(
        val mk: ByteArray?,
        val newRecvCk: ByteArray,
        val newRecvN: Int,
        val newSkipped: Map<Int, ByteArray>,
        val dup: Boolean = false,
        val error: Boolean = false
    )

    /** Raw X25519 key pair (32-byte private key + 32-byte public key). */
    fun x25519KeyPair(): Pair<ByteArray, ByteArray> {
        val priv = X25519.generatePrivateKey()
        return priv to X25519.publicFromPrivate(priv)
    }

    /** Raw X25519 Diffie-Hellman. */
    fun dh(myPriv: ByteArray, peerPub: ByteArray): ByteArray =
        X25519.computeSharedSecret(myPriv, peerPub)

    /** Unsigned byte-by-byte lexicographic comparison. */
    private fun compare(a: ByteArray, b: ByteArray): Int {
        val n = minOf(a.size, b.size)
        for (i in 0 until n) {
            // Bytes are masked to 0..255 so that values above 0x7f do not compare as negative.
            val d = (a[i].toInt() and 0xff) - (b[i].toInt() and 0xff)
            if (d != 0) return d
        }
        return a.size - b.size
    }

    /** Stable, symmetric session id (ordered by raw public key). */
    fun sessionId(ephA: ByteArray, ephB: ByteArray): ByteArray {
        // Ordering the two public keys makes both parties hash the same bytes whichever one calls
        // first.
        val (lo, hi) = if (compare(ephA, ephB) <= 0) ephA to ephB else ephB to ephA
        return MessageDigest.getInstance("SHA-256").digest(lo + hi)
    }

    private fun hkdf(ikm: ByteArray, salt: ByteArray, info: String): ByteArray =
        Hkdf.computeHkdf(KDF, ikm, salt, info.toByteArray(Charsets.UTF_8), 32)

    /** Initial chains from the raw DH and the session id. Returns (chainL, chainR). */
    fun deriveChains(shared: ByteArray, sid: ByteArray): Pair<ByteArray, ByteArray> {
        // The session id serves as the HKDF salt, so the same shared secret gives different chains
        // in different sessions.
        val root = hkdf(shared, sid, "evbevan-sr1-root")
        return hkdf(root, ByteArray(0), "evbevan-sr1-chainL") to
            hkdf(root, ByteArray(0), "evbevan-sr1-chainR")
    }

    /**
     * The message key and the next chain key come from the same chain key under different info
     * labels, so a message key cannot be used to move the chain forward.
     */
    fun step(ck: ByteArray): Pair<ByteArray, ByteArray> =
        hkdf(ck, ByteArray(0), "evbevan-sr1-mk") to hkdf(ck, ByteArray(0), "evbevan-sr1-ck")

    /** AAD = sid(32) || uint32BE(n) */
    private fun aad(sid: ByteArray, n: Int): ByteArray =
        sid + byteArrayOf(
            ((n ushr 24) and 0xff).toByte(),
            ((n ushr 16) and 0xff).toByte(),
            ((n ushr 8) and 0xff).toByte(),
            (n and 0xff).toByte()
        )

    /** AES-GCM with a 128-bit tag. Returns a random nonce (12 bytes) and ct||tag. */
    fun enc(mk: ByteArray, sid: ByteArray, n: Int, plain: ByteArray): Pair<ByteArray, ByteArray> {
        // The nonce is random for every call and goes out with the ciphertext, and dec needs that
        // same nonce.
        val nonce = ByteArray(12).also { rng.nextBytes(it) }
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(mk, "AES"), GCMParameterSpec(128, nonce))
        // Putting the session id and the big-endian message number in the AAD makes the tag fail
        // when a ciphertext is replayed under another n or in another session.
        c.updateAAD(aad(sid, n))
        return nonce to c.doFinal(plain)
    }

    fun dec(mk: ByteArray, sid: ByteArray, n: Int, nonce: ByteArray, ct: ByteArray): ByteArray {
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(mk, "AES"), GCMParameterSpec(128, nonce))
        c.updateAAD(aad(sid, n))
        return c.doFinal(ct)
    }

    /**
     * Derives the receiver's mk for message n. Marks duplicates (n already received and no
     * skipped key) without touching the chain, and stores skipped keys up to maxSkip; a larger
     * skip is marked as an error. Returns the new state (recvCk, recvN, skipped) without
     * modifying the map passed in.
     */
    fun recvKey(
        recvCk: ByteArray,
        recvN: Int,
        skipped: Map<Int, ByteArray>,
        n: Int,
        maxSkip: Int = 1000
    ): RecvKey {
        // A message number below recvN was already consumed, either in order or via a skipped key;
        // only a stored skipped key can open it, and that key is removed so a second delivery
        // comes back as dup.
        if (n < recvN) {
            val mk = skipped[n] ?: return RecvKey(null, recvCk, recvN, skipped, dup = true)
            return RecvKey(mk, recvCk, recvN, skipped - n)
        }
        // The skip bound is checked before any chain step, so a large n cannot force thousands of
        // HKDF calls; with recvN = 3 and the default maxSkip, n = 1003 is accepted and n = 1004 is
        // an error.
        if (n - recvN > maxSkip) {
            return RecvKey(null, recvCk, recvN, skipped, error = true)
        }
        var ck = recvCk
        // The caller's map is copied and the new state is returned, so a failed decryption that
        // discards this result leaves the stored state untouched.
        val sk = skipped.toMutableMap()
        var i = recvN
        while (i < n) {
            val (mk, nextCk) = step(ck)
            ck = nextCk
            sk[i] = mk
            i++
        }
        // Message n uses the key from the step after the skipped ones, and the chain then sits at
        // n + 1; for recvN = 0 and n = 2, keys 0 and 1 are stored and recvN becomes 3.
        val (mk, nextCk) = step(ck)
        return RecvKey(mk, nextCk, n + 1, sk)
    }

    /** Local self-test of the protocol between two parties. true = the self-test passes. */
    fun selfTest(): Boolean {
        return try {
            val (privA, pubA) = x25519KeyPair()
            val (privB, pubB) = x25519KeyPair()
            val sid = sessionId(pubA, pubB)

            // Local emulation of A (initiator) and B (responder).
            val aShared = dh(privA, pubB)
            if (!aShared.contentEquals(dh(privB, pubA))) return false
            val (aCk, bCk) = deriveChains(aShared, sid)
            // A sends and B receives on chainL.
            var aSend = aCk
            var aSendN = 0
            var bRecvCk = aCk
            var bRecvN = 0
            var bSkipped: Map<Int, ByteArray> = emptyMap()

            fun aEncrypt(plain: String): Triple<Int, ByteArray, ByteArray> {
                val (mk, nextCk) = step(aSend)
                val n = aSendN
                val (nonce, ct) = enc(mk, sid, n, plain.toByteArray(Charsets.UTF_8))
                aSend = nextCk
                aSendN++
                return Triple(n, nonce, ct)
            }

            fun bDecrypt(n: Int, nonce: ByteArray, ct: ByteArray): String? {
                val rk = recvKey(bRecvCk, bRecvN, bSkipped, n)
                // The state is updated only after a key is found; dup is reported without
                // decrypting.
                val mk = rk.mk ?: return if (rk.dup) "<dup>" else null
                bRecvCk = rk.newRecvCk
                bRecvN = rk.newRecvN
                bSkipped = rk.newSkipped
                return String(dec(mk, sid, n, nonce, ct), Charsets.UTF_8)
            }

            val m0 = aEncrypt("hola")
            val m1 = aEncrypt("que tal")
            val m2 = aEncrypt("adios")

            // out-of-order delivery: m2 before m1
            if (bDecrypt(m0.first, m0.second, m0.third) != "hola") return false
            // m2 is taken before m1, so the key for m1 is kept as skipped, and m1 then uses it.
            if (bDecrypt(m2.first, m2.second, m2.third) != "adios") return false
            if (bDecrypt(m1.first, m1.second, m1.third) != "que tal") return false
            // double: the same message delivered again must be marked duplicate without decrypting
            if (bDecrypt(m0.first, m0.second, m0.third) != "<dup>") return false
            true
        } catch (t: Throwable) {
            false
        }
    }
}
