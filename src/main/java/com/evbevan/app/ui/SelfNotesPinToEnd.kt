package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import com.evbevan.app.model.StoredMessage

/** Keep the newest self note in view. */
internal suspend fun selfNotesPinToEnd(notes: List<StoredMessage>, listState: LazyListState) {
    // pinToEnd is skipped for an empty list, so it never receives a size of zero.
    if (notes.isNotEmpty()) listState.pinToEnd(notes.size)
}
