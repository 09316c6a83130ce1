package com.evbevan.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

/** Moves the viewer exactly with the finger (no spring), so it stays right under the thumb. */
internal suspend fun snapSelfPreview(offset: Animatable<Offset, AnimationVector2D>, next: Offset) {
    // snapTo cancels any running settle animation, so a new drag interrupts the spring
    // immediately.
    offset.snapTo(next)
}
