/*
 * Binds one message to the scope, downloading-id state, context and the flash video and flash
 * image states. Calling it forwards all of these unchanged to openFlash, with the message as the
 * final argument.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.model.StoredMessage
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class OpenFlashAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val flashVideo: MutableState<File?>,
    private val flashImage: MutableState<ImageBitmap?>,
) : () -> Unit {
    override fun invoke() {
        openFlash(scope, downloadingId, context, flashVideo, flashImage, msg)
    }
}
