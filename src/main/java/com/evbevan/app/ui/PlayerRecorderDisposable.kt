/*
 * Releases a media player and cancels a voice recorder when the owning Compose effect is disposed.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.evbevan.app.media.VoiceRecorder

/** Disposable handle that releases a player and cancels a recorder. */
class PlayerRecorderDisposable(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
    private val recorder: VoiceRecorder,
) : DisposableEffectResult {
    override fun dispose() {
        // Each call is wrapped separately, so a failing player release still lets the recorder be
        // cancelled.
        runCatching { player.release() }
        runCatching { recorder.cancel() }
    }
}
