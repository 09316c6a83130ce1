/*
 * Unlike the no-argument actions, this one takes a Float from its caller and forwards it to
 * seekAudio along with the playing id, player and position state.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SeekAudioAction(
    private val playingId: MutableState<String?>,
    private val player: MediaPlayer,
    private val audioPosMs: MutableIntState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        seekAudio(playingId, player, audioPosMs, value)
    }
}
