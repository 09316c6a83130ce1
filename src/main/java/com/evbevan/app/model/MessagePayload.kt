package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Wire payload for every message kind; type selects which optional fields apply, and each field
 * defaults to null so a sender includes only what its kind needs. Fields absent from the
 * serialized input decode as null, so a reader missing a field must treat null as unset rather
 * than as an error. Field names are the serialized keys, so renaming a property changes the wire
 * format and breaks exchange with clients that use the old name. Because the sr and dr fields
 * share this one class with plain content fields, one payload can carry several groups at once.
 * Readers should check type before trusting any group. Kotlin data class equality and copy cover
 * every field here, so adding a field changes both, and copy carries secret material such as key
 * and btcMnemonic along.
 */
@Serializable
data class MessagePayload(
    val type: String,                       // message kind
    val text: String? = null,
    val fileId: String? = null,             // relay id
    val key: String? = null,                // base64 file key
    val nonce: String? = null,              // base64 nonce
    val name: String? = null,
    val mime: String? = null,
    val size: Long? = null,
    val host: String? = null,               // relay host backing fileId
    val fileHash: String? = null,           // hash of the encrypted file blob
    val card: ContactCard? = null,          // for contactCard
    val kind: String? = null,               // file transfer kind (image, video, voice, ...)
    val thumb: String? = null,              // small base64 preview image
    val durationMs: Long? = null,           // voice only
    val sticker: Boolean? = null,           // file transfer shown as a sticker
    val xferId: String? = null,             // shared id across the parts of one file transfer
    val avatar: String? = null,             // small base64 data URL profile photo
    val displayName: String? = null,        // friendly name shown in the chat header / contact lookup
    val avatarHash: String? = null,         // content hash of `avatar`
    val ids: List<String>? = null,         // message ids for a batched "receipt", or the ids to remove for a "delete"
    val replyTo: String? = null,           // quoted message reference
    val linkUrl: String? = null,
    val linkTitle: String? = null,         // cached preview title
    val linkImage: String? = null,         // cached preview thumbnail
    // Group chats
    val groupId: String? = null,           // group conversation id
    val groupName: String? = null,
    val groupAvatar: String? = null,       // small base64 data URL
    val groupMembers: List<GroupMember>? = null,
    val groupAdmins: List<String>? = null,
    val groupCreator: String? = null,
    val joinInviteId: String? = null,
    val joinStatus: String? = null,
    val senderName: String? = null,
    val msgId: String? = null,
    val appVersion: String? = null,
    // Disappearing messages
    val ttlMs: Long? = null,
    // Advertised capabilities this client speaks
    val caps: List<String>? = null,
    // Per-message padding
    val pad: String? = null,
    // Pairwise seal
    val srEph: String? = null,
    val srSid: String? = null,
    val srN: Int? = null,
    val srNonce: String? = null,
    val srData: String? = null,
    // Double Ratchet
    val drEph: String? = null,
    val drSid: String? = null,
    val drDh: String? = null, val drPn: Int? = null, val drN: Int? = null,
    val drNonce: String? = null, val drData: String? = null,
    val drInitEph: String? = null, val drPkId: String? = null,
    // Polls: the question is `text`; `pollOptions` the choices
    val pollOptions: List<String>? = null,
    val pollChoice: Int? = null,
    // Audius track information
    val audiusId: String? = null,
    val audiusTitle: String? = null,
    val audiusArtist: String? = null,
    // Web finds
    val webData: String? = null,
    // Audio and video call signaling; every message of one call carries the same callId
    val callId: String? = null,
    val sdp: String? = null,              // serialized SessionDescription (offer/answer)
    val iceCandidate: String? = null,     // a single ICE candidate
    val iceSdpMid: String? = null,
    val iceSdpMLineIndex: Int? = null,
    val callReason: String? = null,
    val callVideo: Boolean? = null,
    // Wallet
    val btcSats: Long? = null,
    val coin: String? = null,
    val coinAmount: String? = null,
    val btcMnemonic: String? = null,
    val walletCleared: Boolean? = null,
)
