package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A message as stored locally. */
@Serializable
data class StoredMessage(
    val id: String,
    val peerId: String,
    val outgoing: Boolean,
    val sentAt: Long,
    // delivery state: sent, delivered, read
    val sent: Boolean = false,
    val delivered: Boolean = false,
    val read: Boolean = false,
    val deliveredAt: Long? = null,
    val readAt: Long? = null,
    val readBy: Map<String, Long> = emptyMap(),
    val playedBy: Map<String, Long> = emptyMap(),
    // content
    val type: String,
    val text: String? = null,             // message body
    // attachment metadata
    val fileId: String? = null,
    val fileKey: String? = null,
    val fileNonce: String? = null,
    val fileName: String? = null,
    val fileMime: String? = null,
    val fileSize: Long? = null,
    val fileHost: String? = null,
    val kind: String? = null,
    val flashViewed: Boolean = false,
    val thumb: String? = null,            // thumbnail
    val durationMs: Long? = null,
    val sticker: Boolean = false,
    // reply / link preview
    val replyTo: String? = null,
    val linkUrl: String? = null,
    val linkTitle: String? = null,
    val linkImage: String? = null,
    val groupId: String? = null,
    val senderName: String? = null,
    val senderId: String? = null,
    val edited: Boolean = false,
    // disappearing messages: expiry time
    val expireAt: Long? = null,
    // emoji reactions
    val reactions: Map<String, String> = emptyMap(),
    // contact card
    val cardPeerId: String? = null,
    val cardName: String? = null,
    val cardX25519: String? = null,
    val cardEd25519: String? = null,
    val cardAvatar: String? = null,
    // poll options and votes
    val pollOptions: List<String>? = null,
    val pollVotes: Map<String, Int> = emptyMap(),
    // call history entry
    val callDurationSec: Int? = null,
    val callOutcome: String? = null,
    // payment request
    val btcSats: Long? = null,
    val btcAmountText: String? = null,
    val coinSymbol: String? = null,
    val coinAmount: String? = null,
    // scheduled send time
    val scheduledFor: Long? = null
)
