package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Captures one message and the video viewer state so the row callback stays a single stable
 * object.
 */
internal class OpenVideoAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val viewerVideo: MutableState<File?>,
    private val viewerMsg: MutableState<com.evbevan.app.model.StoredMessage?>
) : () -> Unit {
    /**
     * The scope and downloadingId are passed so openVideo can run its work in the background.
     */
    override fun invoke() { openVideo(scope, downloadingId, context, viewerVideo, viewerMsg, msg) }
}
