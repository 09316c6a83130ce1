package com.evbevan.app

/**
 * Reclaim p2p/ blobs no longer referenced by any stored message whose file
 * host is "p2p". Only blobs last modified more than an hour ago are removed,
 * so a freshly pulled blob that isn't persisted yet survives.
 */
suspend fun purgeOrphanP2pBlobs() {
    runCatching {
        val live = EvbevanCore.state.messages
            .filter { it.fileHost == "p2p" }
            .mapNotNull { it.fileId }
            .toSet()
        // A blob is kept while its age is within 3,600,000 ms; e.g. modified 59 minutes ago, it
        // stays.
        val now = System.currentTimeMillis()
        EvbevanCore.p2pBlobDir().listFiles()?.forEach { f ->
            if (f.name !in live && now - f.lastModified() > 3600_000L) f.delete()
        }
    }
}
