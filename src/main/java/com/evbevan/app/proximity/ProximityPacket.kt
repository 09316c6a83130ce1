package com.evbevan.app.proximity

import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalIdentity
import java.nio.ByteBuffer
import java.security.SecureRandom

/**
 * Binary wire codec for proximity chat.
 *
 * ```
 * offset  size   field
 * 0       1      magic (0xD1)
 * 1       1      version (2)
 * 2       1      ttl (uint8)
 * 3       8      msgId (int64 BE) — random per-message id
 * 11      8      ts (int64 BE)    — sender epoch ms
 * 19      32     senderEdPub      — ED25519 public signing key (raw bytes)
 * 51      32     senderXPub       — X25519 public DH key (raw bytes)
 * 83      1      nameLen          (uint8)
 * 84      N      displayName      (UTF-8, ≤ MAX_NAME_BYTES)
 * 84+N    2      textLen          (uint16 BE)
 * 86+N    M      text             (UTF-8, ≤ MAX_TEXT_BYTES)
 * 86+N+M  64     sig              — signature over signedRegion
 * ```
 *
 * Length is bounded by [MAX_PACKET_BYTES]: with a 40-byte name and a
 * 1000-byte text the packet is at most 1190 bytes.
 *
 * Signature region: `magic..text` inclusive. Excludes `ttl` (mutable in transit)
 * and `sig` itself. Verification recomputes the same region and compares.
 */
object ProximityPacket {
    /**
     * The first byte tells this public format apart from private packets, which start with 0xD2.
     * ProximityPrivatePacket.matches checks that byte.
     */
    private const val MAGIC: Byte = 0xD1.toByte()
    private const val VERSION: Int = 2
    const val DEFAULT_TTL: Int = 6

    private const val MAX_NAME_BYTES = 40
    private const val MAX_TEXT_BYTES = 1000
    /**
     * This equals HEADER_AND_SIG (150) plus MAX_NAME_BYTES (40) plus MAX_TEXT_BYTES (1000), which
     * is 1190. Change it whenever any of those three change.
     */
    const val MAX_PACKET_BYTES = 1190

    /**
     * Header + name len byte + text len + signature, the constant overhead that
     * any encoded packet pays on top of the variable name + text payloads.
     */
    private const val HEADER_AND_SIG = 1 + 1 + 1 + 8 + 8 + 32 + 32 + 1 + 2 + 64

    private val rng = SecureRandom()

    /**
     * Build and sign a public-channel packet for transmission. Name and text
     * are truncated to [MAX_NAME_BYTES] and [MAX_TEXT_BYTES] UTF-8 bytes.
     */
    fun build(id: LocalIdentity, name: String, text: String): ByteArray {
        // Truncation counts bytes, not characters, so a multi-byte UTF-8 character can be cut at
        // the 40-byte boundary. The receiver then decodes the partial bytes as replacement
        // characters.
        val nameBytes = name.toByteArray(Charsets.UTF_8).take(MAX_NAME_BYTES).toByteArray()
        val textBytes = text.toByteArray(Charsets.UTF_8).take(MAX_TEXT_BYTES).toByteArray()

        // The allocation below assumes both decoded keys are exactly 32 bytes. Any other length
        // overflows or underfills the buffer.
        val edPubBytes = B64.dec(id.edPub)
        val xPubBytes = B64.dec(id.xPub)

        // msgId and ts are fixed once here and used both in the signed region and in the written
        // header, so the two always agree.
        val msgId = rng.nextLong()
        val ts = System.currentTimeMillis()

        val region = signedRegion(
            msgId = msgId,
            ts = ts,
            senderEdPub = edPubBytes,
            senderXPub = xPubBytes,
            nameBytes = nameBytes,
            textBytes = textBytes,
        )
        // The signature is computed over the ttl-free region, so it stays valid after relays call
        // withTtl.
        val sig = CryptoEngine.signProximity(id, region)

        // For example, a 5-byte name and a 12-byte text give 150 + 5 + 12 = 167 bytes.
        val total = HEADER_AND_SIG + nameBytes.size + textBytes.size
        val buf = ByteBuffer.allocate(total)
        buf.put(MAGIC)
        buf.put(VERSION.toByte())
        buf.put(DEFAULT_TTL.toByte())
        buf.putLong(msgId)
        buf.putLong(ts)
        buf.put(edPubBytes)
        buf.put(xPubBytes)
        // This fits a uint8 only because the name is capped at 40 bytes above.
        buf.put(nameBytes.size.toByte())
        buf.put(nameBytes)
        buf.putShort(textBytes.size.toShort())
        buf.put(textBytes)
        buf.put(sig)
        return buf.array()
    }

    /**
     * Parse and verify a packet. Returns null on any structural failure or
     * signature mismatch.
     */
    fun decode(bytes: ByteArray): ProximityMessage? {
        // 150 bytes is the smallest valid packet, with an empty name and an empty text.
        if (bytes.size < HEADER_AND_SIG) return null
        return try {
            val buf = ByteBuffer.wrap(bytes)
            val magic = buf.get()
            val version = buf.get()
            // An unknown version is rejected outright rather than parsed with this layout.
            if (magic != MAGIC || version != VERSION.toByte()) return null
            // The mask reads ttl as unsigned, giving 0..255.
            val ttl = buf.get().toInt() and 0xff
            val msgId = buf.long
            val ts = buf.long
            val senderEdPub = ByteArray(32).also { buf.get(it) }
            val senderXPub = ByteArray(32).also { buf.get(it) }
            val nameLen = buf.get().toInt() and 0xff
            // These length checks run before each allocation, so a forged length cannot cause a
            // large array or read past the end.
            if (nameLen > MAX_NAME_BYTES || buf.remaining() < nameLen) return null
            val nameBytes = ByteArray(nameLen).also { buf.get(it) }
            if (buf.remaining() < 2) return null
            val textLen = buf.short.toInt() and 0xffff
            // The 64 signature bytes must also remain after the text. Any trailing bytes beyond
            // the signature are ignored.
            if (textLen > MAX_TEXT_BYTES || buf.remaining() < textLen + 64) {
                return null
            }
            val textBytes = ByteArray(textLen).also { buf.get(it) }
            val sig = ByteArray(64).also { buf.get(it) }

            // The region is rebuilt with the same layout as build, so any change to signedRegion
            // must keep both sides byte-identical.
            val region = signedRegion(msgId, ts, senderEdPub, senderXPub, nameBytes, textBytes)
            if (!CryptoEngine.verifyProximity(sig, region, senderEdPub)) return null

            ProximityMessage(
                msgId = msgId,
                ttl = ttl,
                ts = ts,
                senderPub = senderEdPub,
                senderXPub = senderXPub,
                senderName = String(nameBytes, Charsets.UTF_8),
                text = String(textBytes, Charsets.UTF_8),
            )
        } catch (_: Exception) {
            // A short buffer (BufferUnderflowException) or a verifier exception also yields null.
            null
        }
    }

    /** Re-encode an existing packet's bytes with a different ttl byte. */
    fun withTtl(bytes: ByteArray, ttl: Int): ByteArray {
        // The input is copied so the caller's received bytes stay unchanged. A ttl outside 0..255
        // wraps, so 256 becomes 0.
        val out = bytes.copyOf()
        // ttl is at offset 2.
        out[2] = (ttl and 0xff).toByte()
        return out
    }

    /**
     * Region covered by the signature. Excludes ttl (offset 2) so relays can
     * rewrite the ttl without invalidating the signature.
     */
    private fun signedRegion(
        msgId: Long,
        ts: Long,
        senderEdPub: ByteArray,
        senderXPub: ByteArray,
        nameBytes: ByteArray,
        textBytes: ByteArray,
    ): ByteArray {
        // This is 85 fixed bytes plus the name and text: the wire layout minus ttl and sig.
        val total = 1 + 1 + 8 + 8 + 32 + 32 + 1 + nameBytes.size + 2 + textBytes.size
        val buf = ByteBuffer.allocate(total)
        buf.put(MAGIC)
        buf.put(VERSION.toByte())
        buf.putLong(msgId)
        buf.putLong(ts)
        buf.put(senderEdPub)
        buf.put(senderXPub)
        buf.put(nameBytes.size.toByte())
        buf.put(nameBytes)
        buf.putShort(textBytes.size.toShort())
        buf.put(textBytes)
        return buf.array()
    }
}
