package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Holds one message plus the flash state, so the callback stays the same object across
 * recompositions.
 */
internal class OpenFlashAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val flashVideo: MutableState<File?>,
    private val flashImage: MutableState<ImageBitmap?>
) : () -> Unit {
    /**
     * The same flash state holders are shared by all rows, so each open replaces the last shown
     * flash content.
     */
    override fun invoke() { openFlash(scope, downloadingId, context, flashVideo, flashImage, msg) }
}
