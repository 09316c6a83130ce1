/*
 * Cleans up playback when a group chat effect is disposed. It releases the media player and
 * cancels the voice recorder.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.evbevan.app.media.VoiceRecorder

internal class GroupChatPlaybackEffect(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
    private val recorder: VoiceRecorder
) : DisposableEffectResult {
    override fun dispose() {
        // Failures while releasing are ignored.
        runCatching { player.release() }
        // Each call has its own runCatching, so a failed player release still lets the recorder be
        // cancelled.
        runCatching { recorder.cancel() }
    }
}
