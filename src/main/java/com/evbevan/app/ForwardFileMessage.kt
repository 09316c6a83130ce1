package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage

// Forwards a file message as a POINTER to the same blob already uploaded: same id,
// key, nonce and host, without uploading again.
internal suspend fun forwardFileMessage(m: StoredMessage, toId: String) {
    try {
        // The blob key and nonce are copied unchanged, so the receiver decrypts the original
        // upload. A false sticker flag is sent as null.
        val payload = MessagePayload(
            type = "file",
            fileId = m.fileId, key = m.fileKey, nonce = m.fileNonce,
            name = m.fileName, mime = m.fileMime, size = m.fileSize,
            host = m.fileHost, kind = m.kind,
            thumb = m.thumb, durationMs = m.durationMs,
            sticker = if (m.sticker) true else null,
        )
        // The local copy uses the id and send time from sendPayload. Its fields must match the
        // payload so the stored message can open the same blob.
        EvbevanCore.sendPayload(toId, payload) {
            StoredMessage(it.id, toId, true, it.sentAt,
                type = "file", fileId = m.fileId, fileKey = m.fileKey, fileNonce = m.fileNonce,
                fileName = m.fileName, fileMime = m.fileMime, fileSize = m.fileSize,
                fileHost = m.fileHost, kind = m.kind,
                thumb = m.thumb, durationMs = m.durationMs, sticker = m.sticker)
        }
    } catch (t: Throwable) { EvbevanCore.lastError.value = Loc.errorSendingFile }
}
