package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore

/** Largest video accepted for sending (25 MiB). */
private const val MAX_BYTES = 26214400

/** Loads a picked video and stages it, rejecting oversize files. Clears the
 *  uploading spinner once fully applied. */
internal fun loadPickedVideo(
    context: Context,
    uri: Uri,
    pendingVideo: MutableState<ByteArray?>,
    uploading: MutableState<Boolean>
) {
    try {
        // The size the provider reports is checked first, so an oversize video is never read.
        val size = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
            }
        }.getOrNull()
        if (size != null && size > MAX_BYTES) {
            EvbevanCore.lastError.value = Loc.fileTooLarge; return
        }
        // An unopenable URI stages nothing and sets no error.
        val bytes = context.contentResolver.openInputStream(uri)
            ?.use { it.readBytes() } ?: return
        // 26214400 is 25 × 1024 × 1024; a file of exactly that size is accepted.
        if (bytes.size > MAX_BYTES) {
            EvbevanCore.lastError.value = Loc.fileTooLarge; return
        }
        pendingVideo.value = bytes
    } finally {
        uploading.value = false
    }
}
