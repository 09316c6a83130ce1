package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Wraps the shared speed state and player so the speed button needs no new lambda.
 */
internal class CycleAudioSpeedAction(
    private val audioSpeed: MutableFloatState,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val player: MediaPlayer
) : () -> Unit {
    /**
     * Passes the play and pause state along with the player, alongside the new speed.
     */
    override fun invoke() { cycleAudioSpeed(audioSpeed, playingId, audioPaused, player) }
}
