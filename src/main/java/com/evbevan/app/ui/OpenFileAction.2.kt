package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps one message with a context and the shared download marker for a stable row callback.
 */
internal class OpenFileAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val context: Context,
    private val downloadingId: MutableState<String?>
) : () -> Unit {
    /**
     * The scope and downloadingId are passed so openFile can run its work in the background.
     */
    override fun invoke() { openFile(scope, context, downloadingId, msg) }
}
