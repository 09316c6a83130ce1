/*
 * Binds one message to the scope, an activity result launcher that takes a String and yields a
 * nullable Uri, the downloading-id state and a pending byte-array state. Calling it forwards all
 * of these to saveFile, with the message last.
 */
package com.evbevan.app.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

internal class SaveFileAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val downloadingId: MutableState<String?>,
    private val pendingSave: MutableState<ByteArray?>,
) : () -> Unit {
    override fun invoke() {
        saveFile(scope, saveLauncher, downloadingId, pendingSave, msg)
    }
}
