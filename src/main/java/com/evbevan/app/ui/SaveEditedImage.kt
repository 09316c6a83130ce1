package com.evbevan.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the edited image in cache/shared and hands its content:// to onDone (or the original uri, on failure). */
internal suspend fun saveEditedImage(context: Context, edited: Bitmap, uri: Uri, onDone: (Uri) -> Unit) {
    val out = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(context.cacheDir, "shared").also { it.mkdirs() }
            // The millisecond timestamp keeps later saves from overwriting earlier ones.
            val file = File(dir, "editada-${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { edited.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The authority must match a FileProvider declared for this package.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        }.getOrNull()
    }
    // On any failure the original uri is passed on, so onDone always receives a uri.
    onDone(out ?: uri)
}
