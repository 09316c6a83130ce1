/*
 * Encrypts a file and sends it to one peer as a file message, either directly peer-to-peer or
 * through a relay upload with failover. First the bytes are encrypted, and a direct send may be
 * tried. If that fails, the ciphertext is uploaded, unless the file is too big for relays. The
 * resulting transport and locator go into both the outgoing payload and the stored record that the
 * lambda passed to sendPayload builds from the envelope. Any exception ends with lastError set
 * instead of being rethrown.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage

internal suspend fun EvbevanCore.sendFileBody(
    bytes: ByteArray, name: String, mime: String, peerId: String,
    kind: String?, thumbnail: String?, durationMs: Long?, isSticker: Boolean,
    replyToId: String?, preferP2p: Boolean
) {
    try {
        val blob = CryptoEngine.encryptBlob(bytes)
        // The limit is 25 MiB (26,214,400 bytes), so a file even one byte larger can only go
        // peer-to-peer.
        val big = bytes.size > 26_214_400
        // Try peer-to-peer first when asked to, or when the file is too big for the relays.
        val c = if (preferP2p || big) contact(peerId) else null
        // An attachment id is only made when a contact was found, so a null contact skips the
        // direct attempt entirely.
        val attachId = c?.let { randomId("x_") }
        // GIFs wait 2.5 s for a direct send; everything else waits 8 s before falling back.
        val p2pTimeout = if (mime == "image/gif") 2_500L else 8_000L
        // Only the ciphertext goes out, so the key and nonce must travel in the payload.
        val direct = c != null && attachId != null &&
            tryP2pSend(c, attachId, blob.ciphertext, p2pTimeout)
        if (!direct && big) {
            // Too large for relays: it can only travel peer-to-peer, and the peer
            // isn't reachable.
            lastError.value = Loc.bigFileNeedsPeerOnline
            return
        }
        // Direct being true implies attachId is non-null; otherwise the upload's host becomes the
        // transport and its fileId the locator.
        val (transport, locator) = if (direct) "p2p" to attachId!!
            else uploadWithFailover(blob.ciphertext).let { (fileId, host) -> host to fileId }
        val fileKind = kind ?: MediaUtils.kindForMime(mime)
        // A ttl of zero or less means no expiry, so ttlMs and expireAt stay null.
        val ttl = disappearingFor(peerId)
        val payload = MessagePayload(
            type = "file", fileId = locator,
            key = blob.keyB64, nonce = blob.nonceB64,
            name = name, mime = mime, size = bytes.size.toLong(), host = transport,
            kind = fileKind, thumb = thumbnail, durationMs = durationMs,
            sticker = if (isSticker) true else null, replyTo = replyToId,
            ttlMs = if (ttl > 0) ttl else null
        )
        // Stays null if sendPayload never calls the lambda, which then skips GIF caching.
        var sentId: String? = null
        sendPayload(peerId, payload) { env ->
            sentId = env.id
            StoredMessage(
                id = env.id, peerId = peerId, outgoing = true,
                sentAt = env.sentAt,
                type = "file",
                fileId = locator, fileKey = blob.keyB64, fileNonce = blob.nonceB64,
                fileName = name, fileMime = mime, fileSize = bytes.size.toLong(), fileHost = transport,
                kind = fileKind,
                thumb = thumbnail, durationMs = durationMs, sticker = isSticker,
                replyTo = replyToId,
                expireAt = if (ttl > 0) env.sentAt + ttl else null
            )
        }
        // Keep sent GIFs locally too, cached under the sent message id.
        sentId?.let { id ->
            if (mime == "image/gif") keepSentGif(id, bytes, locator, blob.ciphertext)
        }
        // Every send earns promo points; photos and videos earn the media bonus.
        awardPromoPoints(
            if (fileKind == "image" || fileKind == "video") EvbevanCore.PromoAction.MEDIA_SENT
            else EvbevanCore.PromoAction.MESSAGE_SENT)
    } catch (e: Exception) {
        lastError.value = Loc.errorSendingFile
    }
}
