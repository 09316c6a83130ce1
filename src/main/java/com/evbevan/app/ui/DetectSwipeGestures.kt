/*
 * Runs the swipe handler once per gesture, so each touch sequence starts with fresh totals and
 * direction.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectSwipeGestures(
    scale: MutableFloatState,
    nextAction: State<(() -> Unit)?>,
    prevAction: State<(() -> Unit)?>,
    dragX: MutableFloatState,
) {
    // Touch slop is read once and shared by every gesture.
    val slop = viewConfiguration.touchSlop
    awaitEachGesture {
        handleSwipeGesture(slop, scale, nextAction, prevAction, dragX)
    }
}
