/*
 * Binds fourteen pieces of chat and voice-playback state, including one shared MediaPlayer and the
 * float progress and int position holders, so a tapped StoredMessage can be handed to
 * onMediaMessageOpen. MessageClickCallback captures the same fields in the same order but calls
 * onMessageClick instead.
 */
package com.evbevan.app.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

// Handles a tapped message, including voice playback state.
class MediaMessageOpenCallback(
    val selectedMessage: MutableState<*>,
    val scope: CoroutineScope,
    val menuState: MutableState<*>,
    val replyState: MutableState<*>,
    val editState: MutableState<*>,
    val errorState: MutableState<*>,
    val context: Context,
    val playingMessageState: MutableState<*>,
    val mediaPlayer: MediaPlayer,
    val isPlayingState: MutableState<*>,
    val loadingState: MutableState<*>,
    val chatId: String,
    val playbackProgress: MutableFloatState,
    val playbackPosition: MutableIntState) : Function1<Any?, Any?> {
    /**
     * A null or non-StoredMessage argument makes the cast throw.
     */
    override fun invoke(message: Any?): Any? {
        // The holders are passed as objects, so any value the handler writes into them is seen by
        // everyone else who holds them.
        return onMediaMessageOpen(selectedMessage, scope, menuState, replyState, editState, errorState, context, playingMessageState, mediaPlayer, isPlayingState, loadingState, chatId, playbackProgress, playbackPosition, message as StoredMessage)
    }
}
