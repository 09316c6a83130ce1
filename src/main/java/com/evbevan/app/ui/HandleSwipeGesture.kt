/*
 * Follows one gesture from first touch until every pointer lifts, showing a live horizontal drag
 * in dragX and, on release, calling goNext or goPrev once the swipe is long enough. A second
 * finger or zoom above 1x blocks the swipe.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.handleSwipeGesture(
    slop: Float,
    scale: MutableFloatState,
    nextAction: State<(() -> Unit)?>,
    prevAction: State<(() -> Unit)?>,
    dragX: MutableFloatState,
) {
    var totalX = 0f
    var totalY = 0f
    var hasMultiFinger = false
    var isHorizontal = false
    // requireUnconsumed = false lets the swipe start even if another detector consumed the down
    // event.
    awaitFirstDown(requireUnconsumed = false)
    while (true) {
        val event = awaitPointerEvent()
        // The flag never clears, so a pinch never turns into a swipe.
        if (event.changes.size > 1) hasMultiFinger = true
        val pan = event.calculatePan()
        totalX += pan.x
        totalY += pan.y
        if (!hasMultiFinger && scale.floatValue <= 1f) {
            if (!isHorizontal && abs(totalX) > slop && abs(totalX) > abs(totalY)) {
                isHorizontal = true
            }
            if (isHorizontal) {
                // Drag resists when there is no item to swipe to in that direction.
                val hasTarget = if (totalX < 0) nextAction.value != null else prevAction.value != null
                // Example: a 200 px drag toward a missing neighbour shows only 30 px.
                dragX.floatValue = if (hasTarget) totalX else totalX * 0.15f
            }
        }
        if (event.changes.all { !it.pressed }) break
    }
    // A swipe counts once it covers more than a quarter of the width.
    val shouldSwipe = isHorizontal && !hasMultiFinger && scale.floatValue <= 1f && abs(totalX) > size.width * 0.25f
    if (shouldSwipe) {
        if (totalX < 0) goNext(nextAction) else goPrev(prevAction)
    }
    // The drag is reset whether or not the swipe fired.
    dragX.floatValue = 0f
}
