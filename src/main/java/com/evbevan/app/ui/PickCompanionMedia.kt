/*
 * Reads a picked content URI fully into memory, recompresses non-GIF images, checks size limits,
 * builds a thumbnail and video duration, and hands everything to EvbevanCore.sendCompanionMedia
 * for the conversation. Failures set EvbevanCore.lastError instead of throwing.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils

/**
 * Copies the selection into RAM, resizes images and sends to the companion.
 */
internal suspend fun pickCompanionMedia(
    ctx: Context, uri: Uri, convId: String
) {
    try {
        val cr = ctx.contentResolver
        var mime = cr.getType(uri) ?: "application/octet-stream"
        // Name and size use separate queries, and a failed query falls back to a default name or
        // an unknown size.
        val name = runCatching {
            cr.query(uri, null, null, null, null)?.use { c ->
                val i = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (i >= 0 && c.moveToFirst()) c.getString(i) else null
            }
        }.getOrNull() ?: "archivo"
        val size = runCatching {
            cr.query(uri, null, null, null, null)?.use { c ->
                val i = c.getColumnIndex(android.provider.OpenableColumns.SIZE)
                if (i >= 0 && c.moveToFirst()) c.getLong(i) else null
            }
        }.getOrNull()
        // Files reported above 60 MB are refused before reading, and the 25 MB limit is checked
        // after downscaling, which may shrink a large image below it.
        if (size != null && size > 60_000_000L) {
            EvbevanCore.lastError.value = Loc.fileTooBigMb(25)
            return
        }
        // A null stream returns without setting any error.
        var data = cr.openInputStream(uri)?.use { it.readBytes() } ?: return
        var kind = MediaUtils.kindForMime(mime)
        if (kind == "image" && mime != "image/gif") {
            // A null result keeps the original bytes and MIME type.
            MediaUtils.downscaleForSend(data)?.let { data = it; mime = "image/jpeg" }
        }
        if (data.size > 25_000_000) {
            EvbevanCore.lastError.value = Loc.fileTooBigMb(25)
            return
        }
        val vinfo = if (kind == "video") MediaUtils.videoInfo(ctx, uri) else null
        val thumb = when (kind) {
            "image" -> MediaUtils.imageThumb(data)
            "video" -> vinfo?.thumb
            else -> null
        }
        val duration = vinfo?.durationMs
        EvbevanCore.sendCompanionMedia(
            convId, data, kind, name.take(80), mime, duration, thumb
        )
    } catch (_: OutOfMemoryError) {
        EvbevanCore.lastError.value = Loc.fileTooBigMb(25)
    } catch (_: Exception) {
        EvbevanCore.lastError.value = Loc.couldNotReadFile
    }
}
