/*
 * Prefetches Klipy assets for the visible index range plus six items after it, once the grid is
 * Loaded.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.EvbevanCore

import kotlinx.coroutines.flow.FlowCollector

internal class StickerPickerPrefetchCollector(
  private val gridState: MutableState<KlipyGridState>,
) : FlowCollector<Pair<Int, Int>> {
  override suspend fun emit(value: Pair<Int, Int>) {
    val (first, last) = value
    val state = gridState.value as? KlipyGridState.Loaded ?: return
    if (last < 0) return
    val start = first.coerceAtLeast(0)
    // With 20 items and (5, 16), end is min(22, 19) = 19, so indices 5 to 19 are prefetched.
    val end = (last + 6).coerceAtMost(state.items.lastIndex)
    if (start <= end) {
      EvbevanCore.prefetchKlipyAssets(state.items.subList(start, end + 1))
    }
  }
}
