package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import java.io.IOException

internal suspend fun saveEvidence(context: Context, uri: Uri, bytes: ByteArray) {
    // Both outcomes go through lastError, so the user sees a message after success as well as
    // failure; a null stream writes nothing and is a failure.
    runCatching {
        (context.contentResolver.openOutputStream(uri) ?: throw IOException("no stream")).use { it.write(bytes) }
    }.onSuccess { EvbevanCore.lastError.value = Loc.evidenceSaved }
        .onFailure { EvbevanCore.lastError.value = Loc.evidenceFailed }
}
