package com.evbevan.app

import com.evbevan.app.model.StoredMessage

// Forwards a file message by downloading and decrypting the blob, and sending it
// again as a new file to the target group or chat.
internal suspend fun forwardFile(m: StoredMessage, toId: String) {
    // Any failure, whether downloading, decrypting or sending, only sets lastError and is never
    // rethrown.
    try {
        val bytes = EvbevanCore.downloadAndDecryptFile(m)
        // Missing metadata falls back to a generic binary type and name.
        val mime = m.fileMime ?: "application/octet-stream"
        val name = m.fileName ?: "file"
        // A known group id takes the group path. Otherwise the id is treated as a direct chat.
        if (EvbevanCore.group(toId) != null)
            EvbevanCore.sendGroupFile(toId, name, mime, bytes, m.kind, m.thumb, m.durationMs, sticker = m.sticker)
        else
            EvbevanCore.sendFile(toId, name, mime, bytes, m.kind, m.thumb, m.durationMs, sticker = m.sticker, keepOriginal = m.sticker)
    } catch (t: Throwable) { EvbevanCore.lastError.value = Loc.errorSendingFile }
}
