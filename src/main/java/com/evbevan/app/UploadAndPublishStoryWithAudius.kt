package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine

/** Encrypts and uploads the story bytes, then publishes the story together with its Audius music fields. */
internal suspend fun uploadAndPublishStoryWithAudius(
    bytes: ByteArray, caption: String, kind: String,
    audiusId: String?, audiusTitle: String?, audiusArtist: String?
) {
    try {
        val blob = CryptoEngine.encryptBlob(bytes)
        // The returned story id and host are passed straight to publishing.
        val (storyId, host) = EvbevanCore.uploadWithFailover(blob.ciphertext)
        EvbevanCore.publishStoryFromBlob(
            host, blob.keyB64, blob.nonceB64, storyId, caption, kind,
            audiusId, audiusTitle, audiusArtist
        )
    } catch (e: Exception) {
        EvbevanCore.lastError.value = Loc.errorSendingFile
    }
}
