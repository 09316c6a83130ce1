package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Handles a long click on the list entry at the captured index.
class SuggestionLongClickAction(
    val items: List<*>,
    val index: Int,
    val scope: CoroutineScope,
    val inputState: MutableState<*>,
    val menuState: MutableState<*>,
    val selectionState: MutableState<*>,
    val sendingState: MutableState<*>) : Function0<Any?> {
    /**
     * Same captured index and state as the click action; only the handler differs, so both must be
     * built from the same list.
     */
    override fun invoke(): Any? {
        return onSuggestionLongClick(items, index, scope, inputState, menuState, selectionState, sendingState)
    }
}
