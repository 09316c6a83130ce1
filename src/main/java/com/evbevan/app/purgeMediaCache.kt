package com.evbevan.app

import java.io.File

/**
 * Deletes every `media-*` file in the cache dir, every file in the
 * `shared` share-to-chat staging dir, and every file in the GIF view dir.
 * Failures are swallowed.
 */
suspend fun purgeMediaCache() {
    runCatching {
        val ctx = EvbevanCore.appContext
        // listFiles() returns null when the dir is missing or unreadable; the ?. skips it. Only
        // plain files with the media- prefix go.
        ctx.cacheDir.listFiles()?.forEach { f ->
            if (f.isFile && f.name.startsWith("media-")) f.delete()
        }
        // Share-to-chat staging (cacheDir/shared/...): only its files are
        // removed, the directory itself stays.
        java.io.File(ctx.cacheDir, "shared").listFiles()?.forEach { it.delete() }
        // Everything in the GIF view dir is deleted, whatever its name.
        EvbevanCore.gifViewDir().listFiles()?.forEach { it.delete() }
    }
}
