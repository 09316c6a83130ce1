package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Releases the sample player when the effect leaves composition, ignoring any failure. */
class ReleasePlayerOnDispose(private val scope: DisposableEffectScope, private val playerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
  /**
   * Release can throw if the player is already released or in a bad state; failures are swallowed
   * so disposal never crashes composition.
   */
  override fun dispose() { runCatching { playerState.value?.release() } }
}
