package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Scrolls the list instantly to [idx], then clears the highlight after a short delay.
 */
internal suspend fun scrollHighlight(
    listState: LazyListState, idx: Int, highlightId: MutableState<String?>
) {
    // The jump is immediate, so the 1800 ms highlight window starts almost as soon as this is
    // called.
    listState.scrollToItem(idx)
    delay(1800)
    highlightId.value = null
}
