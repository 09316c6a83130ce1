package com.evbevan.app

import com.evbevan.app.model.StoredMessage

/** Warms the cache for one image: no viewer is opened, it is only downloaded and decrypted. */
suspend fun prefetchImage(m: StoredMessage) {
    // Any download or decryption failure is dropped; this only warms the cache.
    runCatching { EvbevanCore.downloadAndDecryptFile(m, viaRelay = false) }
}
