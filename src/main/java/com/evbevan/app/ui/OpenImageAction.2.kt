package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Captures one message and the viewer state so each row can pass a stable click callback instead
 * of a fresh lambda.
 */
internal class OpenImageAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val viewerGifFile: MutableState<File?>,
    private val viewerImage: MutableState<ImageBitmap?>,
    private val viewerMsg: MutableState<com.evbevan.app.model.StoredMessage?>
) : () -> Unit {
    /**
     * The same state holders are shared by every row, so opening one image replaces whatever the
     * viewer showed before.
     */
    override fun invoke() { openImage(scope, downloadingId, viewerGifFile, viewerImage, viewerMsg, msg) }
}
