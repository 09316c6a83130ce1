package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import java.io.IOException

/**
 * Writes a backup to the [Uri] the user picked, then reports the result through
 * [EvbevanCore.lastError]: [Loc.backupSaved] on success, [Loc.couldNotDownload] on failure.
 */
suspend fun writeBackup(context: Context, uri: Uri, bytes: ByteArray) {
    // Any exception from opening or writing the stream is caught here and reported as the failure
    // message instead of propagating.
    runCatching {
        // A null stream writes nothing, so it reports the failure.
        (context.contentResolver.openOutputStream(uri) ?: throw IOException("no stream")).use { it.write(bytes) }
    }.onSuccess {
        EvbevanCore.lastError.value = Loc.backupSaved
    }.onFailure {
        EvbevanCore.lastError.value = Loc.couldNotDownload
    }
}
