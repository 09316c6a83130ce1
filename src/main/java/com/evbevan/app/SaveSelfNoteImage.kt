package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.StoredMessage
import java.io.File
import java.util.UUID

/**
 * Encrypts and saves an image as a personal note (`self:notes`): the encrypted blob goes to `selfBlobDir()` and the message,
 * with its thumbnail, is added to the state's messages.
 */
internal suspend fun EvbevanCore.saveSelfNoteImage(bytes: ByteArray, fileName: String, mime: String) {
    runCatching {
        val blob = CryptoEngine.encryptBlob(bytes)
        val id = randomId("sn_")
        // The ciphertext is written before the message is added, so a failed write leaves no
        // message pointing at a missing file. Key and nonce live only in the message.
        File(selfBlobDir(), id).writeBytes(blob.ciphertext)
        // The thumbnail comes from the plaintext bytes.
        val thumb = MediaUtils.imageThumb(bytes)
        val nowMs = System.currentTimeMillis()
        mutate {
            // Delivered and seen are set at once because a personal note has no recipient to
            // confirm them.
            copy(messages = messages + StoredMessage(
                id = "self-" + UUID.randomUUID().toString(), peerId = SELF_NOTES,
                sentAt = nowMs, outgoing = true, sent = true, delivered = true, read = true, readAt = nowMs,
                kind = "file", fileId = id, fileKey = blob.keyB64,
                fileNonce = blob.nonceB64, fileName = fileName, fileMime = mime, fileSize = bytes.size.toLong(),
                type = "image", thumb = thumb
            ))
        }
    }.onFailure { lastError.value = Loc.errorSendingFile }
}
