package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.StoredMessage
import java.io.File
import java.util.UUID

/**
 * Cifra y guarda una imagen como nota personal (`self:notes`): el blob cifrado va a `selfBlobDir()` y el mensaje,
 * con su miniatura, se añade a los mensajes del estado.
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
                id = "self-" + UUID.randomUUID().toString(), contactId = "self:notes",
                isFromMe = true, sentAt = nowMs, outgoing = true, delivered = true, seen = true, seenEpoch = nowMs,
                lastUpdate = nowMs, kind = "file", attachCipherId = id, attachKeyB64 = blob.keyB64,
                attachNonceB64 = blob.nonceB64, attachFileName = fileName, attachMime = mime, attachSize = bytes.size.toLong(),
                tag = "selfnote", type = "image", thumbB64 = thumb
            ))
        }
    }.onFailure { lastError.value = Loc.errorSendingFile }
}
