package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Handles a click on the list entry at the captured index.
class SuggestionClickAction(
    val items: List<*>,
    val index: Int,
    val scope: CoroutineScope,
    val inputState: MutableState<*>,
    val menuState: MutableState<*>,
    val selectionState: MutableState<*>,
    val sendingState: MutableState<*>) : Function0<Any?> {
    /**
     * The index is fixed when the action is built, so it still refers to that position if items is
     * later replaced.
     */
    override fun invoke(): Any? {
        return onSuggestionClick(items, index, scope, inputState, menuState, selectionState, sendingState)
    }
}
