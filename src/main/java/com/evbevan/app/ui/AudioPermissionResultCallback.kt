/*
 * Binds the chat's state holders, scope, context and chatId once, so an untyped one-argument
 * result callback can hand its granted flag to onAudioPermissionResult.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Forwards a permission result together with the captured chat state.
class AudioPermissionResultCallback(
    val pendingState: MutableState<*>,
    val scope: CoroutineScope,
    val context: Context,
    val recordingState: MutableState<*>,
    val errorState: MutableState<*>,
    val messagesState: MutableState<*>,
    val chatId: String) : Function1<Any?, Any?> {
    /**
     * A null or non-Boolean argument makes the cast below throw before the handler runs.
     */
    override fun invoke(granted: Any?): Any? {
        return onAudioPermissionResult(pendingState, scope, context, recordingState, errorState, messagesState, chatId, granted as Boolean)
    }
}
