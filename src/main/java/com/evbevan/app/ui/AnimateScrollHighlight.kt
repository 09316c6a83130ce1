package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Smoothly scrolls to [idx], then clears the highlight after a short delay. */
internal suspend fun animateScrollHighlight(
    listState: LazyListState, idx: Int, highlightId: MutableState<String?>
) {
    listState.animateScrollToItem(idx)
    // The 1800 ms pause starts only after the animated scroll finishes, so the highlight stays
    // visible for that long once the item is in view.
    delay(1800)
    highlightId.value = null
}
