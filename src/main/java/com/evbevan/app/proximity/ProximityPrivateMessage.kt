/*
 * Holds the decrypted text of a private proximity message, which ProximityPrivatePacket.open
 * builds from a signature-checked envelope.
 */
package com.evbevan.app.proximity

data class ProximityPrivateMessage(
    val msgId: Long,
    val ts: Long,
    val senderEdPub: ByteArray,
    val senderXPub: ByteArray,
    val text: String,
)
