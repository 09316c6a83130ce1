/*
 * Watches a stream of nullable visible indices and calls loadMore when the grid nears its end. It
 * acts only while gridState holds a Loaded value, and it passes all its shared states unchanged to
 * loadMore.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evbevan.app.model.KlipyAction
import com.evbevan.app.model.KlipyCategory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class StickerPickerLoadMoreCollector(
  private val gridState: MutableState<KlipyGridState>,
  private val scope: CoroutineScope,
  private val loadingMore: MutableState<Boolean>,
  private val generation: MutableIntState,
  private val page: MutableIntState,
  private val action: KlipyAction,
  private val tab: MutableState<KlipyCategory>,
  private val debouncedQuery: MutableState<String>,
  private val emptyPagesInRow: MutableIntState,
) : FlowCollector<Int?> {
  override suspend fun emit(value: Int?) {
    // Emissions that arrive while the grid is not Loaded are dropped.
    val state = gridState.value as? KlipyGridState.Loaded ?: return
    // Request the next page once the last visible index is within six items of the end
    if (value != null && value >= state.items.size - 6) {
      // Every qualifying emission calls loadMore. With 40 items, an index of 34 or more qualifies;
      // null never does. With fewer than six items, any non-null index qualifies.
      loadMore(
        scope, gridState, loadingMore, generation, page, action, tab, debouncedQuery, emptyPagesInRow,
      )
    }
  }
}
