/*
 * Applies pinch zoom and pan to the shared scale and offset, keeping scale between 1x and
 * maxScale.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.coerceIn

internal suspend fun PointerInputScope.detectZoomAndPan(
    maxScale: Float,
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    wPx: Float,
    hPx: Float,
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val newScale = (scale.floatValue * zoom).coerceIn(1f, maxScale)
        scale.floatValue = newScale
        // Panning only applies while zoomed in; at 1x the image stays centred.
        offset.value = if (newScale > 1f) {
            // Pan adds onto the previous offset before clampOffset gets the view size and new
            // scale.
            val newOff = offset.value + pan
            clampOffset(wPx, hPx, newOff, newScale)
        } else Offset.Zero
    }
}
