package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the save launcher and pending bytes so the row gets one callback object.
 */
internal class SaveFileAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val saveLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val downloadingId: MutableState<String?>,
    private val pendingSave: MutableState<ByteArray?>
) : () -> Unit {
    /**
     * pendingSave is shared state, handed over with the launcher for saveFile to use.
     */
    override fun invoke() { saveFile(scope, saveLauncher, downloadingId, pendingSave, msg) }
}
