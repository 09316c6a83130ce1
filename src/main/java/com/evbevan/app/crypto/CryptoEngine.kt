package com.evbevan.app.crypto

import com.google.crypto.tink.subtle.Ed25519Sign
import com.google.crypto.tink.subtle.Ed25519Verify
import com.google.crypto.tink.subtle.Hkdf
import com.google.crypto.tink.subtle.X25519
import com.evbevan.app.model.Announce
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.PrekeyBundle
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * EVBEVAN cryptography.
 *
 * E2E scheme, ECDH + Ed25519:
 *  - Each app generates an X25519 pair (encryption) and an Ed25519 one (signing).
 *  - peerId = base64url( SHA-256( xPubRaw || edPubRaw ) )   (raw, NO DER).
 *  - Envelope: X25519 ECDH → HKDF-SHA256 → AES-256-GCM.
 *  - Ed25519 signature over the length-prefixed clause (u32 BE).
 *  - Signed directory announcements: "announce" | peerId | xPub | edPub | ts.
 *  - authData: scope | peerId | ts.
 *  - signPrekey / verifyPrekey: Ed25519 signature of a rotatable prekey,
 *    same length-prefixed scheme with the tag "prekey".
 *
 * Primitives: JCA/JCE + Tink subtle X25519/Ed25519.
 */
object CryptoEngine {

    // Protocol constants: do not change.
    private const val HKDF_INFO = "evbevan-e2e-v1"
    private const val PROXIMITY_DM_HKDF_INFO = "evbevan-proximity-dm-v1"
    private const val SIG_CONTEXT = "evbevan-v1"
    private const val REPORT_SIG_CONTEXT = "evbevan-report"
    /**
     * One SecureRandom instance is shared by every key and nonce generated here.
     */
    private val rng = SecureRandom()

    /** SHA-256(xPubRaw || edPubRaw). Raw bytes, NO DER. */
    fun peerIdRawFor(xPubB64: String, edPubB64: String): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        // Input order is xPub then edPub, as raw decoded bytes. Swapping the order yields a
        // different peerId.
        return md.digest(B64.dec(xPubB64) + B64.dec(edPubB64))
    }

    /**
     * 32 digest bytes in unpadded base64url give a 43-character id.
     */
    fun peerIdFor(xPubB64: String, edPubB64: String): String =
        B64.encUrlNoPad(peerIdRawFor(xPubB64, edPubB64))

    /** Generates a new identity (X25519 + Ed25519) in plain form. */
    fun generateIdentity(): LocalIdentity {
        val xPriv = X25519.generatePrivateKey()
        val xPub = X25519.publicFromPrivate(xPriv)
        val ed = Ed25519Sign.KeyPair.newKeyPair()

        val xPubB64 = B64.enc(xPub)
        val edPubB64 = B64.enc(ed.publicKey)

        // Private keys are returned base64-encoded in plain form. Whoever stores LocalIdentity
        // holds them.
        return LocalIdentity(
            peerId = peerIdFor(xPubB64, edPubB64),
            xPriv = B64.enc(xPriv),
            xPub = xPubB64,
            edPriv = B64.enc(ed.privateKey),
            edPub = edPubB64,
        )
    }

    // ---- concat length-prefixed (u32 big-endian) ----
    private fun writeField(out: java.io.ByteArrayOutputStream, field: ByteArray) {
        // Each field carries a 4-byte big-endian length first, so fields cannot run into each
        // other. For example, a 5-byte field is written as 00 00 00 05 followed by the 5 bytes.
        val len = field.size
        out.write((len ushr 24) and 0xff)
        out.write((len ushr 16) and 0xff)
        out.write((len ushr 8) and 0xff)
        out.write(len and 0xff)
        out.write(field)
    }

    /** sigData: "evbevan-v1" | FROM | TO | EPH_PUB | NONCE | CT (u32 BE). */
    fun sigData(from: String, to: String, ephPub: ByteArray, nonce: ByteArray, ct: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // Field order is part of the signed format. Reordering fields would make every existing
        // signature fail to verify.
        listOf(
            SIG_CONTEXT.toByteArray(),
            from.toByteArray(),
            to.toByteArray(),
            ephPub,
            nonce,
            ct,
        ).forEach { writeField(out, it) }
        return out.toByteArray()
    }

    /** announceData: "announce" | peerId | xPub | edPub | ts (u32 BE). */
    private fun announceData(peerId: String, xPub: String, edPub: String, ts: Long): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        listOf(
            "announce".toByteArray(),
            peerId.toByteArray(),
            xPub.toByteArray(),
            edPub.toByteArray(),
            ts.toString().toByteArray(),
        ).forEach { writeField(out, it) }
        return out.toByteArray()
    }

    /** authData: scope | peerId | ts (u32 BE). */
    private fun authData(scope: String, peerId: String, ts: Long): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        listOf(scope.toByteArray(), peerId.toByteArray(), ts.toString().toByteArray())
            .forEach { writeField(out, it) }
        return out.toByteArray()
    }

    /**
     * prekeyData: "prekey" | peerId | pkId | pk | ts (u32 BE).
     * A tag different from announceData's → a prekey cannot be reused as an
     * announce (nor the other way round).
     */
    internal fun prekeyData(peerId: String, pkId: String, pk: String, ts: Long): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        listOf(
            "prekey".toByteArray(),
            peerId.toByteArray(),
            pkId.toByteArray(),
            pk.toByteArray(),
            ts.toString().toByteArray(),
        ).forEach { writeField(out, it) }
        return out.toByteArray()
    }

    /**
     * Base64 signature of the rotatable prekey with the identity's Ed25519 key.
     */
    fun signPrekey(id: com.evbevan.app.model.LocalIdentity, pkId: String, pk: String, ts: Long): String {
        val sig = Ed25519Sign(B64.dec(id.edPriv))
            .sign(prekeyData(id.peerId, pkId, pk, ts))
        return B64.enc(sig)
    }

    /**
     * Verifies offline a PrekeyBundle's signature against the edPublicKey of the
     * same contact. Also requires `pk` to be a well-formed X25519 key
     * (32 bytes): an invalid prekey must not be used to encrypt.
     */
    fun verifyPrekey(b: PrekeyBundle, edPubB64: String): Boolean = try {
        // Ed25519Verify.verify throws on a bad signature instead of returning false. Because of
        // that, the length check below only runs after the signature is valid.
        Ed25519Verify(B64.dec(edPubB64))
            .verify(B64.dec(b.sig), prekeyData(b.peerId, b.pkId, b.pk, b.ts))
        // An X25519 public key is exactly 32 bytes. Any other length makes the bundle unusable and
        // returns false.
        B64.dec(b.pk).size == 32
    } catch (_: Exception) { false }

    /**
     * reportData: "evbevan-report" | reporter | reported | ts | sha256hex
     * (u32 BE).
     */
    private fun reportData(reporter: String, reported: String, ts: Long, contentSha256Hex: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        listOf(
            REPORT_SIG_CONTEXT.toByteArray(),
            reporter.toByteArray(),
            reported.toByteArray(),
            ts.toString().toByteArray(),
            contentSha256Hex.toByteArray(),
        ).forEach { writeField(out, it) }
        return out.toByteArray()
    }

    fun sha256Hex(bytes: ByteArray): String {
        val d = MessageDigest.getInstance("SHA-256").digest(bytes)
        // This produces lowercase hex, 64 characters for 32 bytes. A report signature covers this
        // exact text, so the case of the letters matters.
        return d.joinToString("") { "%02x".format(it) }
    }

    /**
     * Signs the report over reportData(reporter = own identity,
     * reported = reportedId, ts, contentSha256Hex).
     */
    fun signReport(
        id: LocalIdentity,
        reportedId: String,
        ts: Long,
        contentSha256Hex: String,
    ): String {
        val sig = Ed25519Sign(B64.dec(id.edPriv))
            .sign(reportData(id.peerId, reportedId, ts, contentSha256Hex))
        return B64.enc(sig)
    }

    // ---- signing ----

    fun makeAnnounce(id: LocalIdentity, ts: Long): Announce {
        val edPriv = B64.dec(id.edPriv)
        val data = announceData(id.peerId, id.xPub, id.edPub, ts)
        val sig = Ed25519Sign(edPriv).sign(data)
        return Announce(
            peerId = id.peerId,
            x25519Pub = id.xPub,
            ed25519Pub = id.edPub,
            ts = ts,
            sig = B64.enc(sig),
        )
    }

    fun signAuth(id: LocalIdentity, scope: String, ts: Long): String {
        val edPriv = B64.dec(id.edPriv)
        val sig = Ed25519Sign(edPriv).sign(authData(scope, id.peerId, ts))
        return B64.enc(sig)
    }

    /** Arbitrary Ed25519 signature with the identity's key (proximity). */
    fun signProximity(id: LocalIdentity, data: ByteArray): ByteArray =
        Ed25519Sign(B64.dec(id.edPriv)).sign(data)

    /** Verifies a proximity Ed25519 signature against the edPub (raw 32 B). */
    fun verifyProximity(sig: ByteArray, data: ByteArray, edPubRaw: ByteArray): Boolean = try {
        // Any exception, including a wrong key length, is reported as false rather than thrown.
        Ed25519Verify(edPubRaw).verify(sig, data)
        true
    } catch (_: Exception) { false }

    /**
     * Creates an encrypted and signed Envelope. ECDH + HKDF + AES-GCM encryption,
     * with AAD = "$fromId|$toId". Ed25519 signature over sigData(...).
     */
    fun encryptEnvelope(
        plain: ByteArray,
        fromId: String,
        toId: String,
        recipientXPubB64: String,
        id: LocalIdentity,
    ): Envelope {
        // The fresh ephemeral key pair gives every envelope its own shared secret, so the derived
        // AES key is never reused across envelopes.
        val rx = B64.dec(recipientXPubB64)
        val ePriv = X25519.generatePrivateKey()
        val ePub = X25519.publicFromPrivate(ePriv)
        val shared = X25519.computeSharedSecret(ePriv, rx)

        // The salt is ephemeral public key followed by recipient public key. ecdhDecrypt rebuilds
        // it as ePub + its own xPub, so this order must stay the same on both sides.
        val salt = ePub + rx
        val key = Hkdf.computeHkdf("HMACSHA256", shared, salt, HKDF_INFO.toByteArray(), 32)

        // The 12-byte random nonce is the standard GCM size. It comes from the shared
        // SecureRandom.
        val nonce = ByteArray(12)
        rng.nextBytes(nonce)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        // The AAD binds the from and to ids to the ciphertext. ecdhDecrypt rebuilds it from
        // env.from and env.to, so changing either field makes GCM authentication fail.
        cipher.updateAAD("$fromId|$toId".toByteArray())
        val ct = cipher.doFinal(plain)

        val ed = Ed25519Sign(B64.dec(id.edPriv))
        val sig = ed.sign(sigData(fromId, toId, ePub, nonce, ct))

        return Envelope(
            id = UUID.randomUUID().toString(),
            from = fromId,
            to = toId,
            sentAt = System.currentTimeMillis(),
            ephPub = B64.enc(ePub),
            nonce = B64.enc(nonce),
            ct = B64.enc(ct),
            sig = B64.enc(sig),
        )
    }

    /**
     * Verifies ONLY the envelope's Ed25519 signature (without touching the
     * encryption key). Returns false on any decoding or signature error.
     */
    fun verifyEnvelopeSig(
        env: Envelope,
        senderEdPubB64: String,
    ): Boolean = try {
        val ePub = B64.dec(env.ephPub)
        val nonce = B64.dec(env.nonce)
        val ct = B64.dec(env.ct)
        Ed25519Verify(B64.dec(senderEdPubB64))
            .verify(B64.dec(env.sig), sigData(env.from, env.to, ePub, nonce, ct))
        true
    } catch (_: Exception) { false }

    /**
     * Decrypts the blob (X25519 + HKDF + AES-GCM) without looking at who signed.
     * Use it AFTER verifyEnvelopeSig.
     * Throws if the encryption key does not fit (GCM).
     */
    fun ecdhDecrypt(env: Envelope, id: LocalIdentity): ByteArray {
        val ePub = B64.dec(env.ephPub)
        val nonce = B64.dec(env.nonce)
        val ct = B64.dec(env.ct)

        // Decryption: receiver role, DH(my x_priv, sender's eph_pub)
        val shared = X25519.computeSharedSecret(B64.dec(id.xPriv), ePub)
        // This must be the same 32-byte key the sender used as `rx`. If `id.xPub` does not belong
        // to `id.xPriv`, the salt and key differ and doFinal throws.
        val salt = ePub + B64.dec(id.xPub)
        val key = Hkdf.computeHkdf("HMACSHA256", shared, salt, HKDF_INFO.toByteArray(), 32)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        // This must match byte for byte the "$fromId|$toId" string used in encryptEnvelope.
        cipher.updateAAD("${env.from}|${env.to}".toByteArray())
        // doFinal throws on any mismatch of key, nonce, AAD or ciphertext, so no unauthenticated
        // plaintext is returned.
        return cipher.doFinal(ct)
    }

    /**
     * Verifies the Ed25519 signature and decrypts. Returns the plaintext bytes,
     * or throws if verification fails. ALWAYS wrap in try/catch.
     */
    fun decryptEnvelope(
        env: Envelope,
        id: LocalIdentity,
        senderEdPubB64: String,
    ): ByteArray {
        // 1. Verify the signature FIRST (before touching the key)
        if (!verifyEnvelopeSig(env, senderEdPubB64)) throw GeneralSecurityException("Firma del sobre invalida")

        // 2. Decryption
        return ecdhDecrypt(env, id)
    }

    /**
     * Encrypts a proximity DM: ECDH with a fresh ephemeral key to the
     * recipient + HKDF (PROXIMITY_DM_HKDF_INFO) + AES-256-GCM, unsigned.
     * AAD = recipientPeerIdRaw || senderEdPubRaw.
     */
    fun encryptProximityDm(
        plain: ByteArray,
        recipientXPubB64: String,
        recipientPeerIdRaw: ByteArray,
        senderEdPubRaw: ByteArray,
    ): ProximityDmCipher {
        val rx = B64.dec(recipientXPubB64)
        val ePriv = X25519.generatePrivateKey()
        val ePub = X25519.publicFromPrivate(ePriv)
        val shared = X25519.computeSharedSecret(ePriv, rx)

        val salt = ePub + rx
        // A different HKDF info string from HKDF_INFO gives proximity DMs keys separate from
        // envelope keys, even for the same ECDH secret.
        val key = Hkdf.computeHkdf("HMACSHA256", shared, salt, PROXIMITY_DM_HKDF_INFO.toByteArray(), 32)

        val nonce = ByteArray(12)
        rng.nextBytes(nonce)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        // The AAD concatenates the two values with no separator. The peerId part is a 32-byte
        // SHA-256 value, so the boundary falls at a fixed position.
        cipher.updateAAD(recipientPeerIdRaw + senderEdPubRaw)
        return ProximityDmCipher(ephPub = ePub, nonce = nonce, ct = cipher.doFinal(plain))
    }

    /**
     * Decrypts a proximity DM (no signature check here).
     * Same HKDF + AAD as encryptProximityDm.
     */
    fun decryptProximityDm(
        ephPub: ByteArray,
        nonce: ByteArray,
        ct: ByteArray,
        myXPrivB64: String,
        myXPubRaw: ByteArray,
        recipientPeerIdRaw: ByteArray,
        senderEdPubRaw: ByteArray,
    ): ByteArray {
        val shared = X25519.computeSharedSecret(B64.dec(myXPrivB64), ephPub)
        val salt = ephPub + myXPubRaw
        // The salt order must match encryptProximityDm (ephemeral key, then recipient key).
        // `myXPubRaw` must be the key the sender encrypted to.
        val key = Hkdf.computeHkdf("HMACSHA256", shared, salt, PROXIMITY_DM_HKDF_INFO.toByteArray(), 32)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        cipher.updateAAD(recipientPeerIdRaw + senderEdPubRaw)
        // This throws when the AAD values differ from the ones the sender used.
        return cipher.doFinal(ct)
    }

    data class ProximityDmCipher(val ephPub: ByteArray, val nonce: ByteArray, val ct: ByteArray)

    /**
     * Encrypts a blob with a random AES-256-GCM key per blob.
     */
    fun encryptBlob(bytes: ByteArray): EncryptedBlob {
        /**
         * A random key per blob means each key encrypts exactly one message. The returned keyB64
         * is the only way to decrypt, so it must travel or be stored with the ciphertext.
         */
        val key = ByteArray(32)
        rng.nextBytes(key)
        val nonce = ByteArray(12)
        rng.nextBytes(nonce)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        val ct = cipher.doFinal(bytes)

        return EncryptedBlob(
            ciphertext = ct,
            keyB64 = B64.enc(key),
            nonceB64 = B64.enc(nonce),
        )
    }

    fun decryptBlob(ct: ByteArray, keyB64: String, nonceB64: String): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(B64.dec(keyB64), "AES"),
            GCMParameterSpec(128, B64.dec(nonceB64)),
        )
        return cipher.doFinal(ct)
    }

    data class EncryptedBlob(val ciphertext: ByteArray, val keyB64: String, val nonceB64: String)

    /** Readable fingerprint: SHA-256(xPubRaw || edPubRaw) in uppercase hex, in groups of 4. */
    fun fingerprint(xPubB64: String, edPubB64: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val hash = md.digest(B64.dec(xPubB64) + B64.dec(edPubB64))
        /**
         * This produces uppercase hex. 32 bytes become 64 characters, which split into 16 groups
         * of 4 separated by spaces.
         */
        return hash.joinToString("") { "%02X".format(it) }.chunked(4).joinToString(" ")
    }
}
