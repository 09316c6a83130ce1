package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Takes the slider value when invoked; only the player and its state are fixed at construction.
 */
internal class SeekAudioAction(
    private val playingId: MutableState<String?>,
    private val player: MediaPlayer,
    private val audioPosMs: MutableIntState
) : (Float) -> Unit {
    /**
     * The raw slider value is passed through unchanged and read by seekAudio.
     */
    override fun invoke(value: Float) { seekAudio(playingId, player, audioPosMs, value) }
}
