/*
 * Binds scope, context, the upload, error and message state holders, and chatId, so a captured Uri
 * reaches onPhotoCaptured.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Handles a single picked or captured Uri for the chat.
class PhotoCapturedCallback(
    val scope: CoroutineScope,
    val context: Context,
    val uploadingState: MutableState<*>,
    val errorState: MutableState<*>,
    val messagesState: MutableState<*>,
    val chatId: String) : Function1<Any?, Any?> {
    /**
     * A null or non-Uri argument makes the cast throw, so the handler never receives null.
     */
    override fun invoke(uri: Any?): Any? {
        return onPhotoCaptured(scope, context, uploadingState, errorState, messagesState, chatId, uri as Uri)
    }
}
