/*
 * Holds one message with the scope, context and downloading-id state, and on each call passes them
 * to openFile, with the message last.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

internal class OpenFileAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val context: Context,
    private val downloadingId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        openFile(scope, context, downloadingId, msg)
    }
}
