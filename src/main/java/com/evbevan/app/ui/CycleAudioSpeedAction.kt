/*
 * Wraps a call to cycleAudioSpeed as a no-argument function object, holding the speed state,
 * playing id, paused flag and player that it passes on at each call.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class CycleAudioSpeedAction(
    private val audioSpeed: MutableFloatState,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val player: MediaPlayer,
) : () -> Unit {
    override fun invoke() {
        cycleAudioSpeed(audioSpeed, playingId, audioPaused, player)
    }
}
