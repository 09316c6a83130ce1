package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.evbevan.app.media.VoiceRecorder

internal class ThreadScreenDisposable(
  private val scope: DisposableEffectScope,
  private val voice: VoicePlayback,
  private val recorder: VoiceRecorder,
) : DisposableEffectResult {
  // On closing the thread: cancels the recording (ignoring failures) and releases playback.
  override fun dispose() {
    // Catching every Throwable means a failing cancel can never skip the voice.release() call
    // below.
    try { recorder.cancel() } catch (t: Throwable) { }
    voice.release()
  }
}
