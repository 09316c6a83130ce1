/*
 * Adapts a single StoredMessage callback to GroupChatBody.onMessage, adding the message list,
 * scope, chat and typing state, prefill holder and list scroll state captured at construction.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Passes a message on to the group chat handler together with the captured screen state.
 */
class GroupChatScreenMessageLambda(
    val list: List<StoredMessage>,
    val scope: CoroutineScope,
    val chatState: MutableState<List<StoredMessage>>,
    val typingPhase: MutableState<Int>,
    val prefill: MutableState<String?>,
    val listState: LazyListState
) : Function1<StoredMessage, Any> {
    /**
     * Returns whatever onMessage returns; the message goes last, after the captured values in
     * constructor order.
     */
    override fun invoke(m: StoredMessage): Any {
        return GroupChatBody.onMessage(
            list,
            scope,
            chatState,
            typingPhase,
            prefill,
            listState,
            m
        )
    }
}
