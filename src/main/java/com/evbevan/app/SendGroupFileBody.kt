/*
 * Encrypts and uploads a file, records it locally as an already delivered outgoing group message,
 * then sends the same file reference to the group. Unlike the one-to-one send, it always uploads
 * through relays, with no peer-to-peer attempt and no size check here. The local record is written
 * before delivery, and its id is reused as msgId in the group payload. Any exception sets
 * lastError.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.Group
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage

internal suspend fun EvbevanCore.sendGroupFileBody(
    bytes: ByteArray, name: String, mime: String, groupId: String,
    kind: String?, thumbnail: String?, durationMs: Long?, isSticker: Boolean,
    replyToId: String?, group: Group
) {
    try {
        val blob = CryptoEngine.encryptBlob(bytes)
        val (transport, locator) = uploadWithFailover(blob.ciphertext).let { (fileId, host) -> host to fileId }
        val fileKind = kind ?: MediaUtils.kindForMime(mime)
        // Identity may be null, in which case senderId is stored as null.
        val id = state.identity
        // No envelope supplies an id here, so one is generated locally and shared by the stored
        // record and the payload.
        val messageId = randomId("m_")
        val ttl = disappearingFor(groupId) // per-group ephemeral timer
        val now = System.currentTimeMillis()
        // For example, now 1,000 and ttl 60,000 give an expireAt of 61,000.
        val stored = StoredMessage(
            id = messageId, peerId = groupId, outgoing = true,
            sentAt = now, delivered = true, senderName = Loc.you,
            type = "file",
            fileId = locator, fileKey = blob.keyB64, fileNonce = blob.nonceB64,
            fileName = name, fileMime = mime, fileSize = bytes.size.toLong(), fileHost = transport,
            kind = fileKind,
            thumb = thumbnail, durationMs = durationMs, sticker = isSticker,
            replyTo = replyToId, groupId = groupId, senderId = id?.peerId,
            expireAt = if (ttl > 0) now + ttl else null
        )
        // The set is locked because it is shared, and the id is added before any payload carrying
        // it is sent.
        synchronized(seenIds) { seenIds.add(stored.id) }
        // The message is appended to state before delivery, so it shows even if delivery later
        // throws.
        mutate { state.copy(messages = state.messages + stored) }
        mirrorToWeb(stored)

        // Keep sent GIFs locally too; see sendFileBody.
        if (mime == "image/gif") keepSentGif(messageId, bytes, locator, blob.ciphertext)

        // The lambda ignores its argument, so every recipient gets an identical payload, with
        // senderName read from state.
        deliverToGroup(group) { _ ->
            MessagePayload(
                type = "file", fileId = locator, key = blob.keyB64, nonce = blob.nonceB64,
                name = name, mime = mime, size = bytes.size.toLong(), host = transport,
                kind = fileKind, thumb = thumbnail, durationMs = durationMs,
                sticker = if (isSticker) true else null, replyTo = replyToId,
                groupId = groupId, senderName = state.displayName,
                msgId = messageId,
                ttlMs = if (ttl > 0) ttl else null
            )
        }
        // Every send earns promo points; photos and videos earn the media bonus.
        awardPromoPoints(
            if (fileKind == "image" || fileKind == "video") EvbevanCore.PromoAction.MEDIA_SENT
            else EvbevanCore.PromoAction.MESSAGE_SENT)
    } catch (e: Exception) {
        lastError.value = Loc.errorSendingFile
    }
}
