package com.evbevan.app.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Carries everything playAudio needs, including groupId and context, so the row gets one stable
 * callback.
 */
internal class PlayAudioAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val scope: CoroutineScope,
    private val player: MediaPlayer,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val downloadingId: MutableState<String?>,
    private val context: Context,
    private val groupId: String,
    private val audioSpeed: MutableFloatState,
    private val audioPosMs: MutableIntState
) : () -> Unit {
    /**
     * Shares one player, speed and position across all rows, so starting this message's audio
     * affects the others.
     */
    override fun invoke() { playAudio(scope, player, playingId, audioPaused, downloadingId, context, groupId, audioSpeed, audioPosMs, msg) }
}
