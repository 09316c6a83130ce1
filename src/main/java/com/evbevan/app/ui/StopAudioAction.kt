/*
 * Forwards the shared player, the playing-id state and the paused flag to stopAudio each time it
 * is called.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

internal class StopAudioAction(
    private val player: MediaPlayer,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        stopAudio(player, playingId, audioPaused)
    }
}
