package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.evbevan.app.media.MediaUtils

/** Loads picked photo URIs and downscales them for sending.
 *  Skipped for GIFs, which are kept as read. Clears the uploading
 *  spinner once fully applied. */
internal fun loadPickedPhotos(
    uris: List<Uri>,
    context: Context,
    pendingPhotos: MutableState<List<ByteArray>>,
    uploading: MutableState<Boolean>
) {
    try {
        val out = mutableListOf<ByteArray>()
        for (uri in uris) {
            // A missing MIME type counts as JPEG, so the photo still gets downscaled.
            val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
            val raw = context.contentResolver.openInputStream(uri)
                ?.use { it.readBytes() } ?: continue
            // GIFs pass through unscaled; other types fall back to the raw bytes when downscaling
            // returns null.
            val bytes = if (mime == "image/gif") raw
                else (MediaUtils.downscaleForSend(raw) ?: raw)
            out.add(bytes)
        }
        // An all-unreadable pick leaves the previously staged photos in place.
        if (out.isNotEmpty()) pendingPhotos.value = out
    } finally {
        uploading.value = false
    }
}
