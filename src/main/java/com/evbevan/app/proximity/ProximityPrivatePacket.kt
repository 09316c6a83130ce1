package com.evbevan.app.proximity

import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalIdentity
import java.nio.ByteBuffer
import java.security.SecureRandom

/**
 * Wire format for proximity private (DM) chat.
 *
 * Distinguished from public packets by `magic = 0xD2` (public uses `0xD1`).
 *
 * ```
 * offset  size   field
 *   0     1      magic (0xD2)
 *   1     1      version
 *   2     1      ttl
 *   3     8      msgId (random)
 *  11     8      ts (sender epoch ms)
 *  19    32      senderEdPub
 *  51    32      senderXPub
 *  83    32      recipientPeerId
 *  115   32      ephPub           (sender's ephemeral public key for this envelope)
 *  147   12      nonce
 *  159    2      ctLen (uint16 BE)
 *  161    M      ct
 *  161+M 64      sig (over magic..ct, excluding ttl)
 * ```
 *
 * Bounded by [MAX_PACKET_BYTES].
 */
object ProximityPrivatePacket {
    private const val MAGIC: Byte = 0xD2.toByte()
    private const val VERSION = 1
    const val DEFAULT_TTL = 6

    /** Max plaintext length; the ciphertext adds a GCM tag of [GCM_TAG_BYTES]. */
    private const val MAX_TEXT_BYTES = 1000
    private const val GCM_TAG_BYTES = 16
    /**
     * This is 1000 + 16 = 1016 bytes, the largest ciphertext decode accepts.
     */
    private const val MAX_CT_BYTES = MAX_TEXT_BYTES + GCM_TAG_BYTES

    /** Total packet bytes including signature. */
    const val MAX_PACKET_BYTES = 225 + MAX_CT_BYTES

    private const val HEADER_AND_SIG = 1 + 1 + 1 + 8 + 8 + 32 + 32 + 32 + 32 + 12 + 2 + 64

    private val rng = SecureRandom()

    /**
     * This checks only the magic byte. It does not check length, version or signature, so decode
     * must still be called.
     */
    fun matches(bytes: ByteArray): Boolean = bytes.isNotEmpty() && bytes[0] == MAGIC

    /**
     * Encrypt the text for the recipient, then sign. The text is truncated to
     * [MAX_TEXT_BYTES] UTF-8 bytes.
     */
    fun build(
        id: LocalIdentity,
        recipientXPubB64: String,
        recipientPeerId: ByteArray,
        text: String,
    ): ByteArray {
        // The limit is on plaintext bytes and may split a UTF-8 character. The resulting
        // ciphertext is at most 1016 bytes.
        val textBytes = text.toByteArray(Charsets.UTF_8).take(MAX_TEXT_BYTES).toByteArray()
        val edPubBytes = B64.dec(id.edPub)
        val xPubBytes = B64.dec(id.xPub)

        // Encryption happens before signing so the signature covers ephPub, nonce and ct.
        // Tampering with any of them fails decode.
        val encrypted = CryptoEngine.encryptProximityDm(
            plain = textBytes,
            recipientXPubB64 = recipientXPubB64,
            recipientPeerIdRaw = recipientPeerId,
            senderEdPubRaw = edPubBytes,
        )

        // msgId and ts are generated after encryption, so they are not inputs to
        // encryptProximityDm.
        val msgId = rng.nextLong()
        val ts = System.currentTimeMillis()

        val region = signedRegion(
            msgId = msgId,
            ts = ts,
            senderEdPub = edPubBytes,
            senderXPub = xPubBytes,
            recipientPeerId = recipientPeerId,
            ephPub = encrypted.ephPub,
            nonce = encrypted.nonce,
            ct = encrypted.ct,
        )
        val sig = CryptoEngine.signProximity(id, region)

        // The allocation assumes ephPub and recipientPeerId are 32 bytes and nonce is 12 bytes,
        // matching the fixed 225-byte overhead.
        val total = HEADER_AND_SIG + encrypted.ct.size
        val buf = ByteBuffer.allocate(total)
        buf.put(MAGIC)
        buf.put(VERSION.toByte())
        buf.put(DEFAULT_TTL.toByte())
        buf.putLong(msgId)
        buf.putLong(ts)
        buf.put(edPubBytes)
        buf.put(xPubBytes)
        buf.put(recipientPeerId)
        buf.put(encrypted.ephPub)
        buf.put(encrypted.nonce)
        // This fits uint16 because ct is at most 1016 bytes.
        buf.putShort(encrypted.ct.size.toShort())
        buf.put(encrypted.ct)
        buf.put(sig)
        return buf.array()
    }

    /**
     * Parse + authenticate a packet. Returns null on any structural failure
     * or signature mismatch. Does NOT attempt decryption — that requires the
     * receiver's private key, which flows through [open].
     */
    fun decode(bytes: ByteArray): ProximityPrivateEnvelope? {
        // 225 bytes is the smallest parseable packet, with an empty ciphertext.
        if (bytes.size < HEADER_AND_SIG) return null
        return try {
            val buf = ByteBuffer.wrap(bytes)
            val magic = buf.get()
            val version = buf.get()
            if (magic != MAGIC || version != VERSION.toByte()) return null
            val ttl = buf.get().toInt() and 0xff
            val msgId = buf.long
            val ts = buf.long
            val senderEdPub = ByteArray(32).also { buf.get(it) }
            val senderXPub = ByteArray(32).also { buf.get(it) }
            val recipientPeerId = ByteArray(32).also { buf.get(it) }
            val ephPub = ByteArray(32).also { buf.get(it) }
            val nonce = ByteArray(12).also { buf.get(it) }
            if (buf.remaining() < 2) return null
            val ctLen = buf.short.toInt() and 0xffff
            // The maximum includes the GCM tag, and the 64-byte signature must follow the
            // ciphertext. Bytes after the signature are ignored.
            if (ctLen > MAX_CT_BYTES || buf.remaining() < ctLen + 64) return null
            val ct = ByteArray(ctLen).also { buf.get(it) }
            val sig = ByteArray(64).also { buf.get(it) }

            val region = signedRegion(
                msgId, ts, senderEdPub, senderXPub, recipientPeerId, ephPub, nonce, ct
            )
            // This step authenticates only the sender. Every relay can verify it, even when the
            // packet is not addressed to that relay.
            if (!CryptoEngine.verifyProximity(sig, region, senderEdPub)) return null

            ProximityPrivateEnvelope(
                msgId = msgId, ttl = ttl, ts = ts,
                senderEdPub = senderEdPub, senderXPub = senderXPub,
                recipientPeerId = recipientPeerId,
                ephPub = ephPub, nonce = nonce, ct = ct,
            )
        } catch (_: Exception) {
            null
        }
    }

    /** Re-encode an existing packet with a new ttl byte. */
    fun withTtl(bytes: ByteArray, ttl: Int): ByteArray {
        // A copy is made, and the signature stays valid because ttl at offset 2 is outside the
        // signed region.
        val out = bytes.copyOf()
        out[2] = (ttl and 0xff).toByte()
        return out
    }

    /**
     * Decrypt an envelope with our identity's keys. Returns the plaintext
     * message, or null if decryption fails (e.g. this isn't our packet).
     */
    fun open(env: ProximityPrivateEnvelope, myIdentity: LocalIdentity): ProximityPrivateMessage? {
        return try {
            // recipientPeerId and senderEdPub are passed along with the keys. A mismatch between
            // the envelope and the local identity makes this throw, and the result is null.
            val plaintext = CryptoEngine.decryptProximityDm(
                ephPub = env.ephPub,
                nonce = env.nonce,
                ct = env.ct,
                myXPrivB64 = myIdentity.xPriv,
                myXPubRaw = B64.dec(myIdentity.xPub),
                recipientPeerIdRaw = env.recipientPeerId,
                senderEdPubRaw = env.senderEdPub,
            )
            ProximityPrivateMessage(
                msgId = env.msgId,
                ts = env.ts,
                senderEdPub = env.senderEdPub,
                senderXPub = env.senderXPub,
                text = String(plaintext, Charsets.UTF_8),
            )
        } catch (_: Exception) {
            // Expected for non-target packets — the GCM tag fails.
            null
        }
    }

    private fun signedRegion(
        msgId: Long,
        ts: Long,
        senderEdPub: ByteArray,
        senderXPub: ByteArray,
        recipientPeerId: ByteArray,
        ephPub: ByteArray,
        nonce: ByteArray,
        ct: ByteArray,
    ): ByteArray {
        // This is 161 fixed bytes plus the ciphertext: the wire layout minus ttl and sig.
        val total = 1 + 1 + 8 + 8 + 32 + 32 + 32 + 32 + 12 + 2 + ct.size
        val buf = ByteBuffer.allocate(total)
        buf.put(MAGIC)
        buf.put(VERSION.toByte())
        buf.putLong(msgId)
        buf.putLong(ts)
        buf.put(senderEdPub)
        buf.put(senderXPub)
        buf.put(recipientPeerId)
        buf.put(ephPub)
        buf.put(nonce)
        // The ciphertext length is signed as well, so the receiver's ctLen field is covered by the
        // signature.
        buf.putShort(ct.size.toShort())
        buf.put(ct)
        return buf.array()
    }
}
