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
        // Groups never try peer-to-peer; every group file is uploaded first, and a failed upload
        // aborts before anything is stored.
        val (transport, locator) = uploadWithFailover(blob.ciphertext)
        val fileKind = kind ?: MediaUtils.kindForMime(mime)
        val id = state.identity
        val messageId = randomId("m_")
        val ttl = disappearingFor(groupId) // per-group ephemeral timer
        val now = System.currentTimeMillis()
        // The local copy is stored as delivered right away, under a locally generated id, before
        // any member has received it.
        val stored = StoredMessage(
            id = messageId, peerId = groupId, outbound = true,
            sentAt = now, delivered = true, nickname = Loc.you,
            kind = "file",
            locator = locator, key = blob.keyB64, nonce = blob.nonceB64,
            name = name, mime = mime, size = bytes.size.toLong(), transport = transport,
            fileKind = fileKind,
            thumbnail = thumbnail, durationMs = durationMs, isSticker = isSticker,
            replyToId = replyToId, groupId = groupId, fromId = id?.peerId,
            expiresAt = if (ttl > 0) now + ttl else null
        )
        // Recording the id as seen before storing lets a later copy of this message with the same
        // id be recognised as already known.
        synchronized(seenIds) { seenIds.add(stored.id) }
        mutate { state.copy(messages = state.messages + stored) }
        mirrorToWeb(stored)

        // Keep sent GIFs locally too; see sendFileBody.
        if (mime == "image/gif") keepSentGif(messageId, locator, bytes, blob.ciphertext)

        deliverToGroup(group) { _ ->
            MessagePayload(
                kind = "file", locator = locator, key = blob.keyB64, nonce = blob.nonceB64,
                name = name, mime = mime, size = bytes.size.toLong(), transport = transport,
                fileKind = fileKind, thumbnail = thumbnail, durationMs = durationMs,
                isSticker = if (isSticker) true else null, replyToId = replyToId,
                groupId = groupId, display = state.displayName,
                clientMessageId = messageId,
                disappearingMs = if (ttl > 0) ttl else null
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
