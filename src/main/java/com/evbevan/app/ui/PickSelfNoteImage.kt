/*
 * Reads an image from a content Uri, shrinks any non-GIF to JPEG, and saves it as a self note. Any
 * failure thrown along the way sets a localized error.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.saveSelfNoteImage
import com.evbevan.app.media.MediaUtils

internal suspend fun pickSelfNoteImage(context: Context, uri: Uri) {
    val failed = runCatching {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri) ?: "image/jpeg"
        // If no stream can be opened, the block ends without saving and without reporting an
        // error.
        val original = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching
        // GIF bytes are kept unchanged. If downscaling returns null, the original bytes are used.
        val bytes = if (mime == "image/gif") original else MediaUtils.downscaleForSend(original) ?: original
        val outMime = if (mime == "image/gif") mime else "image/jpeg"
        EvbevanCore.saveSelfNoteImage(bytes, "nota.jpg", outMime)
        Unit
    }.isFailure
    if (failed) EvbevanCore.lastError.value = Loc.couldNotReadFile
}
