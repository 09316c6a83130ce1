package com.evbevan.app

import java.io.File

/** Saves a GIF's encrypted bytes in the cache and trims the cache. Errors are ignored. */
internal suspend fun EvbevanCore.saveGifBlob(id: String, ciphertext: ByteArray) {
    runCatching {
        // The id is used directly as the file name. Trimming runs after the write, so the new blob
        // counts toward the limit.
        File(gifBlobDir(), id).writeBytes(ciphertext)
        trimGifBlobs()
    }
}
