/*
 * Packages one message's open-image click as a plain () -> Unit, so it can be passed wherever an
 * ordinary click callback is expected. Invoking it forwards the scope, the download and viewer
 * state holders and the message to openImage.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.model.StoredMessage
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Click action that opens the image of [msg] in the viewer through `openImage(...)`.
 */
internal class OpenImageAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val viewerGifFile: MutableState<File?>,
    private val viewerImage: MutableState<ImageBitmap?>,
    private val viewerMsg: MutableState<StoredMessage?>,
) : () -> Unit {
    override fun invoke() {
        // Every call reuses the message and holders fixed at construction.
        openImage(
            scope = scope,
            downloadingId = downloadingId,
            viewerGifFile = viewerGifFile,
            viewerImage = viewerImage,
            viewerMsg = viewerMsg,
            m = msg,
        )
    }
}
