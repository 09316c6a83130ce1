package com.evbevan.app.call

import com.evbevan.app.wallet.Bip39English
import java.security.MessageDigest

/** Short authentication string for a call.
 *
 * SHA-256 over
 *       UTF-8("dicra-call-sas-v1" | sort([localFp, remoteFp]) | callId)
 * gives 4 words (11 bits each, from the BIP-39 English list) + a 5-digit tail.
 * The fingerprints are sorted, so both ends derive the same code.
 */
object CallSas {
    private const val CONTEXT = "dicra-call-sas-v1"
    private const val WORD_COUNT = 4

    /** Extracts the DTLS fingerprints from an SDP (`a=fingerprint:<algo> <colon-hex>` lines)
     * as "algo HEX" entries, deduplicated, sorted and joined with ';'.
     * Returns null if the SDP has no usable fingerprint. */
    fun fingerprintFromSdp(sdp: String?): String? {
        // Null or empty SDP yields null, the same as an SDP with no fingerprint lines.
        if (sdp.isNullOrEmpty()) return null
        val fps = sdp.lineSequence().map { it.trim() }
            .filter { it.startsWith("a=fingerprint:", true) }
            .mapNotNull { line ->
                val rest = line.substringAfter("a=fingerprint:", "").trim()
                val algo = rest.substringBefore(' ', "").lowercase()   // "sha-256"
                val hex = rest.substringAfter(' ', "").replace(":", "").uppercase() // colon-hex -> upper-case hex
                // Hex shorter than 32 characters, or a line with no algorithm, is dropped rather
                // than failing.
                if (algo.isEmpty() || hex.length < 32) null else "$algo $hex"
            }
            // Dedup + canonical (sorted) order, so the result doesn't depend on line order.
            .distinct().sorted().toList()
        return fps.takeIf { it.isNotEmpty() }?.joinToString(";")
    }

    /** The words + the 5-digit tail for a call.
     * Returns null if either fingerprint is missing or both are identical,
     * meaning verification is unavailable. */
    fun code(localFp: String?, remoteFp: String?, callId: String): Pair<List<String>, String>? {
        val d = digest(localFp, remoteFp, callId) ?: return null
        val words = (0 until WORD_COUNT).map { i ->
            val bit = i * 11; val byte = bit / 8; val shift = bit % 8
            val n = ((d[byte].toInt() and 0xff) shl 16) or
                    ((d[byte + 1].toInt() and 0xff) shl 8) or
                    (d[byte + 2].toInt() and 0xff)
            // Four 11-bit words need 44 bits from bytes 0-5. For word 1, bit 11 gives byte 1,
            // shift 3, and the index is (n shr 10) and 0x7ff over bytes 1-3.
            Bip39English.ORDERED[(n shr (24 - 11 - shift)) and 0x7ff]
        }
        // The tail reads bytes 8-10 as a 24-bit value, at most 16777215, taken modulo 100000 and
        // zero-padded to 5 digits.
        val tail = String.format(
            "%05d",
            ((((d[8].toInt() and 0xff) shl 16) or
                ((d[9].toInt() and 0xff) shl 8) or
                (d[10].toInt() and 0xff)) % 100000)
        )
        return words to tail
    }

    /** SHA-256 over the context, the two fingerprints in sorted order and the call id.
     * Returns null if either fingerprint is missing or both are identical. */
    private fun digest(localFp: String?, remoteFp: String?, callId: String): ByteArray? {
        if (localFp.isNullOrEmpty() || remoteFp.isNullOrEmpty()) return null
        // Identical fingerprints would let a single endpoint match itself, so no code is produced.
        if (localFp == remoteFp) return null
        // Sorting makes the input independent of which end is local, so both sides hash the same
        // string.
        val pair = listOf(localFp, remoteFp).sorted()   // set-valued ⇒ both ends identical
        // The string is encoded with the platform default charset, which on Android is UTF-8.
        return MessageDigest.getInstance("SHA-256")
            .digest("$CONTEXT|${pair[0]}|${pair[1]}|$callId".toByteArray())
    }
}
