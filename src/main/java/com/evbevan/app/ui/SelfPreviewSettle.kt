package com.evbevan.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/** Calcula el rincón de reposo actual y aterriza el visor con un muelle amortiguado. */
internal suspend fun settleSelfPreview(
    offset: Animatable<Offset, AnimationVector2D>,
    landed: PreviewCorner,
    marginSidePx: Float,
    containerSize: IntSize,
    previewWidthPx: Float,
    marginTopPx: Float,
    previewHeightPx: Float,
    marginBottomPx: Float,
) {
    // The target comes from the current container and preview sizes, so a rotation or resize
    // between drags still lands inside the margins.
    val target = restingPosition(
        marginSidePx = marginSidePx,
        container = containerSize,
        previewWidth = previewWidthPx,
        marginTopPx = marginTopPx,
        previewHeight = previewHeightPx,
        marginBottomPx = marginBottomPx,
        corner = landed,
    )
    // Un muelle con un pelín de salto: el minivídeo aterriza amortiguado.
    offset.animateTo(target, animationSpec = spring(dampingRatio = 0.5f))
}
