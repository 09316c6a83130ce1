/*
 * Holds everything playAudio needs for one message: the scope, the shared player, playing-id and
 * paused state, downloading-id state, context, peer id, and speed and position state.
 */
package com.evbevan.app.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

internal class PlayAudioAction(
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val player: MediaPlayer,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val peerId: String,
    private val audioSpeed: MutableFloatState,
    private val audioPosMs: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The argument order must match playAudio's parameter list. playingId and downloadingId
        // are both MutableState<String?>, so swapping them would still compile.
        playAudio(
            scope, player, playingId, audioPaused,
            downloadingId, context, peerId, audioSpeed, audioPosMs, msg
        )
    }
}
