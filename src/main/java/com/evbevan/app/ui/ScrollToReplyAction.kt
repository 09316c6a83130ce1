package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ScrollToReplyAction(
    private val chat: List<StoredMessage>,
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val highlightId: MutableState<String?>,
    private val listState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        // The index is found again on every click, so it stays right after the list changes; -1
        // means the target is not loaded.
        val i = chat.indexOfFirst { it.id == msg.replyTo }
        if (i >= 0) {
            // The highlight is set before scrolling starts, so it shows during the animation.
            highlightId.value = msg.replyTo
            scope.launch {
                listState.animateScrollToItem(i)
                // Keep the replied-to message highlighted briefly after scrolling to it
                delay(1800)
                // Cleared only while it is still this one, so a newer highlight keeps its time.
                if (highlightId.value == msg.replyTo) highlightId.value = null
            }
        }
    }
}
