/*
 * Holds a decoded public mesh message; senderShort is the first 8 characters of the B64-encoded
 * sender key.
 */
package com.evbevan.app.proximity

import com.evbevan.app.crypto.B64

data class ProximityMessage(
    val msgId: Long,
    val ttl: Int,
    val ts: Long,
    val senderPub: ByteArray,
    val senderXPub: ByteArray,
    val senderName: String,
    val text: String,
) {
    val senderShort: String get() = B64.enc(senderPub).take(8)
}
