package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.evbevan.app.media.VoiceRecorder

internal class ThreadScreenDisposable(
  private val scope: DisposableEffectScope,
  private val voice: VoicePlayback,
  private val recorder: VoiceRecorder,
) : DisposableEffectResult {
  // Al cerrar el hilo: cancela la grabación (ignorando fallos) y libera la reproducción.
  override fun dispose() {
    // Catching every Throwable means a failing cancel can never skip the voice.release() call
    // below.
    try { recorder.cancel() } catch (t: Throwable) { }
    voice.release()
  }
}
