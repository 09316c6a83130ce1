/*
 * Binds scope, the upload and error state holders, context and chatId, so a picked list reaches
 * onFilesPicked.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Handles a list of picked items for the chat.
class FilesPickedCallback(
    val scope: CoroutineScope,
    val uploadingState: MutableState<*>,
    val errorState: MutableState<*>,
    val context: Context,
    val chatId: String) : Function1<Any?, Any?> {
    override fun invoke(picked: Any?): Any? {
        // uploadingState and errorState share a type, so swapping them in this call would still
        // compile.
        return onFilesPicked(scope, uploadingState, errorState, context, chatId, picked as List<*>)
    }
}
