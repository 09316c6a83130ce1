/*
 * Encrypts the story, uploads the ciphertext with failover, and sends the companion primary a
 * "dev_story_publish" message that carries the host, key, nonce and file id. The outcome is
 * written to lastError.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload

internal suspend fun uploadAndPublishStory(bytes: ByteArray, primary: CompanionPrimary, caption: String, kind: String) {
    try {
        val blob = CryptoEngine.encryptBlob(bytes)
        val (storyId, host) = EvbevanCore.uploadWithFailover(blob.ciphertext)
        val payload = MessagePayload(
            type = "dev_story_publish",
            name = caption,
            host = host,
            key = blob.keyB64,
            nonce = blob.nonceB64,
            fileId = storyId,
            kind = kind
        )
        // The returned flag chooses the message. An exception from encrypting, uploading or
        // sending is caught below and reported as a send error.
        val ok = EvbevanCore.sendEphemeral(primary.peerId, primary.x25519Pub, payload)
        EvbevanCore.lastError.value = if (ok) Loc.storyPublished else Loc.errorSendingFile
    } catch (e: Exception) {
        EvbevanCore.lastError.value = Loc.errorSendingFile
    }
}
