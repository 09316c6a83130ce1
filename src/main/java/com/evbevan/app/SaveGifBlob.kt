package com.evbevan.app

import java.io.File

/** Guarda en el cache los bytes cifrados de un GIF y poda el cache. Los errores se ignoran. */
internal suspend fun EvbevanCore.saveGifBlob(id: String, ciphertext: ByteArray) {
    runCatching {
        // The id is used directly as the file name. Trimming runs after the write, so the new blob
        // counts toward the limit.
        File(gifBlobDir(), id).writeBytes(ciphertext)
        trimGifBlobs()
    }
}
