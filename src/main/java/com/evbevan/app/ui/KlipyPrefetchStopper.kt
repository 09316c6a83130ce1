/*
 * Disposal result that stops Klipy asset prefetching when its effect leaves composition.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.evbevan.app.EvbevanCore

class KlipyPrefetchStopper : DisposableEffectResult {
  override fun dispose() {
    EvbevanCore.stopKlipyPrefetch()
  }
}
