/*
 * Binds the chat's state holders, scope, context and chatId once, so an untyped one-argument
 * result callback can pass its granted flag to onStoragePermissionResult.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Forwards a permission result together with the captured chat state.
class StoragePermissionResultCallback(
    val pendingState: MutableState<*>,
    val scope: CoroutineScope,
    val context: Context,
    val recordingState: MutableState<*>,
    val errorState: MutableState<*>,
    val messagesState: MutableState<*>,
    val chatId: String) : Function1<Any?, Any?> {
    /**
     * The argument is cast to Boolean; a null or non-Boolean value throws before the handler runs.
     */
    override fun invoke(granted: Any?): Any? {
        return onStoragePermissionResult(pendingState, scope, context, recordingState, errorState, messagesState, chatId, granted as Boolean)
    }
}
