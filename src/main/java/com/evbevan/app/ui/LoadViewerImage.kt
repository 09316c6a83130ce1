package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.StoredMessage

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Downloads and decrypts the attachment into the image viewer; on failure sets lastError. */
internal suspend fun loadViewerImage(
    m: StoredMessage,
    viewer: MutableState<ImageBitmap?>,
) {
    // Any failure, in download, decryption or decoding, is caught here, so the viewer is left
    // unchanged; a cancelled load ends quietly.
    val ok = runCatching {
        val bytes = withContext(Dispatchers.IO) { downloadImageBytes(m) }
        viewer.value = MediaUtils.bytesToImageBitmap(bytes)
    }.onFailure { if (it is CancellationException) throw it }.isSuccess
    // Errors surface only through lastError; the cause itself is not kept.
    if (!ok) EvbevanCore.lastError.value = Loc.couldNotOpenImage
}
