package com.evbevan.app

import com.evbevan.app.model.StoredMessage

/** Прогрев кеша для одной картинки — не открываем viewer, только качаем+дешифруем. */
suspend fun prefetchImage(m: StoredMessage) {
    // Any download or decryption failure is dropped; this only warms the cache.
    runCatching { EvbevanCore.downloadAndDecryptFile(m, viaRelay = false) }
}
