package com.evbevan.app.proximity

/**
 * Decoded, signature-checked form of a private packet. Holds the
 * still-encrypted ciphertext; decryption happens in [ProximityPrivatePacket.open].
 */
data class ProximityPrivateEnvelope(
    val msgId: Long,
    val ttl: Int,
    val ts: Long,
    val senderEdPub: ByteArray,
    val senderXPub: ByteArray,
    val recipientPeerId: ByteArray,
    val ephPub: ByteArray,
    val nonce: ByteArray,
    val ct: ByteArray,
)
