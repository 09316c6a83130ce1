package com.evbevan.app

import java.io.File

// Persist a freshly-SENT GIF into both on-disk caches: the plain copy for
// viewing and the ciphertext blob.
suspend fun EvbevanCore.keepSentGif(msgId: String, plain: ByteArray, fileId: String, ciphertext: ByteArray) {
    // Each cache write has its own runCatching, so a failed plain copy never stops the ciphertext
    // blob.
    runCatching {
        EvbevanCore.writeAtomic(File(EvbevanCore.gifViewDir(), "$msgId.gif"), plain)
    }
    runCatching {
        File(EvbevanCore.gifBlobDir(), fileId).writeBytes(ciphertext)
        // Blob is on disk - re-enforce the cap now.
        EvbevanCore.trimGifBlobs()
    }
}
