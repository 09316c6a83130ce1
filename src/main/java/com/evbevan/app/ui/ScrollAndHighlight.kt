package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Jumps the list to [idx] without animation, waits 1.8s, then clears the message highlight.
 *
 * @param listState the conversation's list state.
 * @param highlightId state holder of the currently highlighted message id.
 */
suspend fun scrollAndHighlight(
    listState: LazyListState,
    idx: Int,
    highlightId: MutableState<String?>,
) {
    // This jumps with no animation, so the 1.8 s highlight delay starts almost at once.
    listState.scrollToItem(idx)
    delay(1800)
    // The highlight clears after the delay whatever the current id is, including one set by a
    // newer scroll.
    highlightId.value = null
}
