/*
 * Returns zoom, pan and swipe drag to rest: 1x scale, zero offset and zero drag.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal fun resetZoomAndPan(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    dragX: MutableFloatState,
) {
    scale.floatValue = 1f
    offset.value = Offset.Zero
    dragX.floatValue = 0f
}
