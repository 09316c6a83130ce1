/*
 * Finds the message this one replies to, sets its id as the highlight, then scrolls there in a
 * coroutine and clears the highlight after a pause; used as a no-argument callback.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Scrolls to the message's reply target and briefly highlights it. */
internal class GroupReplyScroller(
    private val chat: List<StoredMessage>,
    private val msg: StoredMessage,
    private val scope: CoroutineScope,
    private val highlightId: MutableState<String?>,
    private val listState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        val target = msg.replyTo
        val idx =
            chat.indexOfFirst { m ->
                m.id == target
            }
        // indexOfFirst gives -1 when no message has the target id, so nothing is highlighted or
        // scrolled.
        if (idx >= 0) {
            highlightId.value = msg.replyTo
            scope.launch {
                listState.animateScrollToItem(idx)
                // The highlight stays 1.8 seconds after the scroll finishes.
                delay(1_800)
                highlightId.value = null
            }
        }
    }
}
