package com.evbevan.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evbevan.app.media.MediaUtils

/** Loads and decodes the image for editing; returns null on failure. */
internal suspend fun loadEditBitmap(context: Context, uri: Uri): Bitmap? = runCatching {
    // A missing stream yields null, the same result as any thrown failure.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
    MediaUtils.decodeForEdit(bytes)
}.getOrNull()
