/*
 * Watches pointer events after a press and reports whether the pointer moved beyond the slop
 * distance from the down position before it lifted.
 */
package com.evbevan.app.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.math.abs

/**
 * Returns true once either axis moves past slop (for example, slop 8 and dx 9). Returns false as
 * soon as the tracked pointer is released.
 */
private suspend fun AwaitPointerEventScope.awaitLongPressCancelled(
    down: PointerInputChange,
    slop: Float
): Boolean {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // If no change in this event has the down pointer's id, the first change is used instead.
        val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.first()
        if (!change.pressed) return false
        val dx = change.position.x - down.position.x
        val dy = change.position.y - down.position.y
        if (abs(dx) > slop || abs(dy) > slop) return true
    }
}
