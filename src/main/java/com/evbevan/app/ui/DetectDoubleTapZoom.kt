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
            if (readScale(scale) > 1f) {
                setScale(scale, 1f)
                setOffset(offset, Offset.Zero)
            } else {
                // Zooming in keeps the current offset, which is zero whenever scale was 1x.
                setScale(scale, 2.5f)
            }
        },
    )
}
