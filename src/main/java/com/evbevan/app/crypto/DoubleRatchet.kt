/*
 * Encrypts and decrypts messages between two parties with a fresh AES-256-GCM key for every
 * message. Each message key comes from a chain key advanced by HKDF, and the chains restart from a
 * root key whenever a received header carries a new X25519 public key. A State is created with
 * initAlice or initBob and then changed in place by ratchetEncrypt and ratchetDecrypt. Decryption
 * first checks keys stored for messages that arrived out of order. Otherwise it ratchets on a new
 * sender key, stores the keys of skipped messages and decrypts.
 */
package com.evbevan.app.crypto

import com.google.crypto.tink.subtle.Hkdf
import com.google.crypto.tink.subtle.X25519
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Double Ratchet (Signal).
 *
 * Primitives: X25519 (Tink), HKDF-SHA256 and AES-256-GCM (JCA).
 *
 * The AAD binds each message to (sid, dh, pn, n): the headers
 * cannot be altered.
 */
object DoubleRatchet {

    /**
     * Name of the HMAC that Tink's Hkdf uses for every derivation in this object.
     */
    private const val KDF = "HMACSHA256"
    /**
     * Caps keys derived in one skip: with nr = 3, skipping to 1003 stores 1000 keys, while 1004
     * throws.
     */
    private const val MAX_SKIP = 1000
    private val rng = SecureRandom()

    /**
     * Mutable session state: ns and nr count messages in the current sending and receiving chains,
     * and pn is the length of the previous sending chain.
     */
    class State {
        var sid = ByteArray(0)
        var dhsPriv = ByteArray(0); var dhsPub = ByteArray(0)
        var dhr: ByteArray? = null
        var rk = ByteArray(0)
        var cks: ByteArray? = null   // sending chain key
        var ckr: ByteArray? = null   // receiving chain key
        var ns = 0; var nr = 0; var pn = 0
        // Keyed by keyOf. Entries are removed when used, so each stored key decrypts at most once.
        val skipped = HashMap<String, ByteArray>()
    }

    /**
     * Sent in the clear and protected only by being part of the AAD.
     */
    data class Header(val dh: ByteArray, val pn: Int, val n: Int)
    data class Message(val header: Header, val nonce: ByteArray, val ct: ByteArray)

    // ---- X25519 ----

    fun x25519KeyPair(): Pair<ByteArray, ByteArray> {
        val priv = X25519.generatePrivateKey()
        return Pair(priv, X25519.publicFromPrivate(priv))
    }

    fun dh(priv: ByteArray, pub: ByteArray): ByteArray = X25519.computeSharedSecret(priv, pub)

    fun x25519PubOf(priv: ByteArray): ByteArray? =
        runCatching { X25519.publicFromPrivate(priv) }.getOrNull()

    // ---- KDFs ----

    private fun kdfRoot(rk: ByteArray, dhOut: ByteArray): Pair<ByteArray, ByteArray> {
        // dhOut is the input keying material and rk the salt. The 64 bytes split into the new root
        // key (first 32) and a chain key (last 32).
        val out = Hkdf.computeHkdf(KDF, dhOut, rk, "evbevan-dr1-rk".toByteArray(), 64)
        return Pair(out.copyOfRange(0, 32), out.copyOfRange(32, 64))
    }

    private fun kdfChain(ck: ByteArray): Pair<ByteArray, ByteArray> {
        // Both outputs come from the same ck with different info strings. Changing either label
        // makes the two peers derive different keys.
        val nextCk = Hkdf.computeHkdf(KDF, ck, ByteArray(0), "evbevan-dr1-mk".toByteArray(), 32)
        val mk = Hkdf.computeHkdf(KDF, ck, ByteArray(0), "evbevan-dr1-ck".toByteArray(), 32)
        return Pair(nextCk, mk)
    }

    /**
     * Big-endian encoding: 258 becomes 00 00 01 02.
     */
    private fun be(n: Int): ByteArray = byteArrayOf(
        (n ushr 24).toByte(), (n ushr 16).toByte(), (n ushr 8).toByte(), n.toByte())

    /**
     * decrypt must rebuild exactly these bytes, or the GCM tag check fails.
     */
    private fun aad(sid: ByteArray, dh: ByteArray, pn: Int, n: Int): ByteArray =
        sid + dh + be(pn) + be(n)

    private fun encrypt(mk: ByteArray, aad: ByteArray, plain: ByteArray): Pair<ByteArray, ByteArray> {
        // A fresh random 12-byte nonce per message, carried in Message beside the ciphertext.
        val nonce = ByteArray(12).also { rng.nextBytes(it) }
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(mk, "AES"), GCMParameterSpec(128, nonce))
        c.updateAAD(aad)
        return Pair(nonce, c.doFinal(plain))
    }

    private fun decrypt(mk: ByteArray, aad: ByteArray, nonce: ByteArray, ct: ByteArray): ByteArray {
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(mk, "AES"), GCMParameterSpec(128, nonce))
        c.updateAAD(aad)
        // Throws if the key, nonce, AAD or ciphertext differ from those used to encrypt.
        return c.doFinal(ct)
    }

    /**
     * Lowercase hex of dh plus ":" and the index, e.g. bytes 0a ff with n = 5 give "0aff:5".
     */
    private fun keyOf(dh: ByteArray, n: Int) =
        dh.joinToString("") { "%02x".format(it) } + ":" + n

    // ---- initialisation ----

    /** Alice = initial sender (knows Bob's public key). */
    fun initAlice(sid: ByteArray, sk: ByteArray, bobDhPub: ByteArray): State {
        // Derives a sending chain at once, so Alice can send first. ckr stays null until Bob's key
        // changes.
        val s = State()
        s.sid = sid
        val kp = x25519KeyPair(); s.dhsPriv = kp.first; s.dhsPub = kp.second
        s.dhr = bobDhPub
        val (rk, cks) = kdfRoot(sk, dh(s.dhsPriv, bobDhPub))
        s.rk = rk; s.cks = cks
        return s
    }

    /** Bob = receiver; starts from his pre-agreed DH pair (bobPriv/bobPub). */
    fun initBob(sid: ByteArray, sk: ByteArray, bobPriv: ByteArray, bobPub: ByteArray): State {
        // sk becomes the root key directly. With both chains null, ratchetEncrypt throws until Bob
        // decrypts a first message.
        val s = State()
        s.sid = sid
        s.dhsPriv = bobPriv; s.dhsPub = bobPub
        s.rk = sk
        return s
    }

    // ---- encryption ----

    fun ratchetEncrypt(s: State, plaintext: ByteArray): Message {
        val cks = s.cks ?: throw IllegalStateException("sin cadena de envio (dr1)")
        val (nextCks, mk) = kdfChain(cks)
        s.cks = nextCks
        // The header carries this message's index before ns is incremented.
        val header = Header(s.dhsPub, s.pn, s.ns)
        s.ns++
        val (nonce, ct) = encrypt(mk, aad(s.sid, header.dh, header.pn, header.n), plaintext)
        return Message(header, nonce, ct)
    }

    fun ratchetDecrypt(s: State, msg: Message): ByteArray {
        // Order matters: the stored-key lookup must come before any ratchet or skip changes nr or
        // ckr.
        val h = msg.header
        // 1) skipped message
        s.skipped.remove(keyOf(h.dh, h.n))?.let { mk ->
            return decrypt(mk, aad(s.sid, h.dh, h.pn, h.n), msg.nonce, msg.ct)
        }
        // 2) the sender's DH ratchet
        if (s.dhr == null || !h.dh.contentEquals(s.dhr!!)) {
            // Stores the remaining keys of the old receiving chain up to pn, so late messages from
            // that chain still decrypt.
            skipMessageKeys(s, h.pn)
            dhRatchet(s, h)
        }
        skipMessageKeys(s, h.n)
        val ckr = s.ckr ?: throw IllegalStateException("sin cadena de recepcion (dr1)")
        val (nextCkr, mk) = kdfChain(ckr)
        s.ckr = nextCkr
        // nr becomes the index expected next.
        s.nr++
        return decrypt(mk, aad(s.sid, h.dh, h.pn, h.n), msg.nonce, msg.ct)
    }

    private fun skipMessageKeys(s: State, until: Int) {
        // The limit is checked before any key is derived.
        if (s.nr + MAX_SKIP < until) throw IllegalStateException("demasiados mensajes saltados (dr1)")
        // With no receiving chain yet, as for Bob's first message, nothing is stored.
        val ckr = s.ckr ?: return
        val dhr = s.dhr ?: return
        var ck = ckr
        while (s.nr < until) {
            val (nextCk, mk) = kdfChain(ck)
            ck = nextCk
            s.skipped[keyOf(dhr, s.nr)] = mk
            s.nr++
        }
        s.ckr = ck
    }

    private fun dhRatchet(s: State, h: Header) {
        // pn records how many messages the sending chain being closed carried.
        s.pn = s.ns; s.ns = 0; s.nr = 0
        s.dhr = h.dh
        // First root step: a receiving chain from the old private key. Then a new key pair gives
        // the second step and the sending chain.
        var (rk, ckr) = kdfRoot(s.rk, dh(s.dhsPriv, h.dh))
        s.rk = rk; s.ckr = ckr
        val kp = x25519KeyPair(); s.dhsPriv = kp.first; s.dhsPub = kp.second
        var (rk2, cks) = kdfRoot(s.rk, dh(s.dhsPriv, h.dh))
        s.rk = rk2; s.cks = cks
    }

    /** Self-contained test of X25519+HKDF+AES-GCM+ratchet (round trip). */
    fun selfTest(): Boolean {
        // Runs one exchange with m2 delivered late and expects replaying m1 to throw. Any other
        // exception returns false.
        return try {
            val a = x25519KeyPair(); val b = x25519KeyPair()
            val sk = dh(a.first, b.second)
            val sid = Hkdf.computeHkdf(KDF, a.second + b.second, ByteArray(0), "sid".toByteArray(), 16)
            val aliceState = initAlice(sid, Hkdf.computeHkdf(KDF, sk, sid, "evbevan-dr1-sk".toByteArray(), 32), b.second)
            val bobState = initBob(sid, Hkdf.computeHkdf(KDF, sk, sid, "evbevan-dr1-sk".toByteArray(), 32), b.first, b.second)
            val m1 = ratchetEncrypt(aliceState, "hola B".toByteArray())
            val m2 = ratchetEncrypt(aliceState, "soy A".toByteArray())     // out of order
            val p1 = String(ratchetDecrypt(bobState, m1))
            val m3 = ratchetEncrypt(bobState, "hola A".toByteArray())      // ratchet DH
            val p2 = String(ratchetDecrypt(aliceState, m3))
            val p3 = String(ratchetDecrypt(bobState, m2))
            val m4 = ratchetEncrypt(aliceState, "adios".toByteArray())
            val p4 = String(ratchetDecrypt(bobState, m4))
            // the replay fails (key used up)
            var replayRejected = false
            try { ratchetDecrypt(bobState, m1) } catch (e: Exception) { replayRejected = true }
            p1 == "hola B" && p2 == "hola A" && p3 == "soy A" && p4 == "adios" && replayRejected
        } catch (e: Throwable) { false }
    }
}
