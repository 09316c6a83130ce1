/*
 * Binds the chat's scope, context, the upload, error and message state holders, and chatId, so a
 * picked list reaches onImagesPicked.
 */
package com.evbevan.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Handles a list of picked items for the chat.
class ImagesPickedCallback(
    val scope: CoroutineScope,
    val context: Context,
    val uploadingState: MutableState<*>,
    val errorState: MutableState<*>,
    val messagesState: MutableState<*>,
    val chatId: String) : Function1<Any?, Any?> {
    override fun invoke(picked: Any?): Any? {
        // The cast checks only that the argument is a List; the element types are not checked.
        return onImagesPicked(scope, context, uploadingState, errorState, messagesState, chatId, picked as List<*>)
    }
}
