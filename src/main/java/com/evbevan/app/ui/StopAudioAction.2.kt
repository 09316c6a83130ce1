package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

/**
 * Bundles the shared player and its state so a row can stop playback without building a new
 * lambda.
 */
internal class StopAudioAction(
    private val player: MediaPlayer,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>
) : () -> Unit {
    /**
     * Acts on the shared player, whichever message it is currently playing.
     */
    override fun invoke() { stopAudio(player, playingId, audioPaused) }
}
