package com.evbevan.app

/**
 * Reclaim gif-cache/ blobs no longer referenced by any stored message. The
 * live set is the fileIds of every stored message; any blob whose file name
 * is not in it is deleted. Failures are swallowed.
 */
suspend fun purgeOrphanGifBlobs() {
    runCatching {
        // Messages without a fileId add nothing; an empty live set means every blob in gif-cache
        // is deleted.
        val live = EvbevanCore.state.messages.mapNotNull { it.fileId }.toSet()
        EvbevanCore.gifBlobDir().listFiles()?.forEach { f ->
            if (f.name !in live) f.delete()
        }
    }
}
