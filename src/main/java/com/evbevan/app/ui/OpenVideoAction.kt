/*
 * Binds one message to the scope, downloading-id state, context and the viewer video and viewer
 * message states. Calling it passes all of them to openVideo, with the message last.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class OpenVideoAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val viewerVideo: MutableState<File?>,
    private val viewerMsg: MutableState<StoredMessage?>,
) : () -> Unit {
    override fun invoke() {
        openVideo(scope, downloadingId, context, viewerVideo, viewerMsg, msg)
    }
}
