package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Smoothly scrolls the list to [idx], waits 1.8s, then clears the message highlight. */
suspend fun animateScrollAndHighlight(
    listState: LazyListState,
    idx: Int,
    highlightId: MutableState<String?>,
) {
    // This suspends until the scroll animation ends, so the 1.8 s highlight timer starts once the
    // item is in view.
    listState.animateScrollToItem(idx)
    delay(1800)
    // Cleared unconditionally, even if another message became highlighted during the delay.
    highlightId.value = null
}
