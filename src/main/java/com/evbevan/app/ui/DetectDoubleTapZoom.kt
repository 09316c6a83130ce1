/*
 * Toggles zoom on each double tap between 1x and a fixed 2.5x, writing straight into the shared
 * scale and offset states.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectDoubleTapZoom(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
) {
    detectTapGestures(
        onDoubleTap = {
            if (scale.floatValue > 1f) {
                scale.floatValue = 1f
                offset.value = Offset.Zero
            } else {
                // Zooming in leaves the offset as it is; only zooming out recentres it.
                scale.floatValue = 2.5f
            }
        },
    )
}
