/*
 * Shows the working bitmap fitted and centred in the box and lets the user edit it by dragging.
 * With the blur tool, a drag paints opaque white discs along its path. With the crop tool, a drag
 * selects a rectangle and the bitmap is cut to it. Before each edit replaces the shared work
 * state, the previous bitmap is pushed onto undoStack. During a drag, stroke holds screen points
 * and cropRect holds bitmap points, and a Canvas laid over the image draws them as live feedback.
 */
package com.evbevan.app.ui

import android.graphics.Bitmap

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale

import kotlin.math.abs
import kotlin.math.min

@Composable
fun BoxWithConstraintsScope.PhotoEditorBoxContent(work: MutableState<Bitmap>, undoStack: MutableList<Bitmap>, tool: MutableState<Tool>, stroke: MutableState<List<Offset>>, cropRect: MutableState<Pair<Offset, Offset>?>) {
    val cw = constraints.maxWidth.toFloat()
    val ch = constraints.maxHeight.toFloat()
    // The scale fits the whole bitmap without distortion, and the offsets then centre it; a
    // 2000x1000 bitmap in a 1080x1920 box gives fit 0.54, a 1080x540 image, ox 0 and oy 690.
    val fit = minOf(cw / work.value.width, ch / work.value.height)
    val displayW = work.value.width * fit
    val displayH = work.value.height * fit
    val ox = (cw - displayW) / 2f
    val oy = (ch - displayH) / 2f

    // Image filled = fitted to size, centred (same as ContentScale.Fit).
    Image(
        bitmap = work.value.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit,
    )

    // Converts visible → bitmap coordinates.
    fun toBitmap(p: Offset) = Offset(
        (p.x - ox) / fit,
        (p.y - oy) / fit,
    ).let { Offset(it.x.coerceIn(0f, work.value.width - 1f), it.y.coerceIn(0f, work.value.height - 1f)) }

    // Bitmap coordinates → visible.
    fun toScreen(p: Offset) = Offset(ox + p.x * fit, oy + p.y * fit)

    // The trail stays in screen coordinates; the crop, in bitmap coordinates.
    val gestures: suspend PointerInputScope.() -> Unit = remember(ox, fit, oy, undoStack) { {
        // The tool is read once, when the gesture coroutine starts; changing tools restarts it
        // through the pointerInput keys, and any other tool installs no detector.
        when (tool.value) {
            Tool.BLUR -> {
                detectDragGestures(
                    onDragStart = { p ->
                        stroke.value = listOf(p)
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        stroke.value = stroke.value + change.position
                    },
                    onDragEnd = {
                        val pts = stroke.value.map { toBitmap(it) }
                        if (pts.size > 2) {
                            // The old bitmap is pushed first so undo can restore it; drags of two
                            // points or fewer change nothing.
                            undoStack.add(work.value)
                            // Censors (paints white) along the path (radius in bitmap coordinates).
                            val radius = 28f / fit
                            // The copy is mutable so setPixel works, while the bitmap pushed for
                            // undo stays unchanged.
                            val out = work.value.copy(work.value.config ?: Bitmap.Config.ARGB_8888, true)
                            for (p in pts) {
                                val ix = p.x.toInt(); val iy = p.y.toInt(); val r = radius.toInt()
                                // Loop bounds are clamped to the bitmap, and only pixels whose
                                // squared distance from the point is at most r squared are set.
                                for (y in (iy - r).coerceAtLeast(0)..min(iy + r, out.height - 1)) {
                                    for (x in (ix - r).coerceAtLeast(0)..min(ix + r, out.width - 1)) {
                                        if ((x - ix) * (x - ix) + (y - iy) * (y - iy) <= r * r) out.setPixel(x, y, 0xFFFFFFFF.toInt())
                                    }
                                }
                            }
                            work.value = out
                        }
                        stroke.value = emptyList()
                    }
                )
            }
            Tool.CROP -> {
                detectDragGestures(
                    onDragStart = { p ->
                        val bp = toBitmap(p)
                        cropRect.value = Pair(bp, bp)
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        cropRect.value?.let { (a, _) -> cropRect.value = Pair(a, toBitmap(change.position)) }
                    },
                    onDragEnd = {
                        val rect = cropRect.value
                        if (rect != null) {
                            val (a, b) = rect
                            // The corners can arrive in any order, so the top-left comes from the
                            // minimums and the size from absolute differences, with fractions
                            // truncated.
                            val left = minOf(a.x, b.x).toInt().coerceAtLeast(0)
                            val topPx = minOf(a.y, b.y).toInt().coerceAtLeast(0)
                            val width = abs(b.x - a.x).toInt()
                            val height = abs(b.y - a.y).toInt()
                            // Selections of 8 bitmap pixels or less on either side are dropped, so
                            // a tap leaves the image as it is.
                            if (width > 8 && height > 8) {
                                undoStack.add(work.value)
                                // Width and height are capped to the space right of and below the
                                // corner, which keeps createBitmap inside the source.
                                work.value = Bitmap.createBitmap(work.value, left, topPx, width.coerceAtMost(work.value.width - left), height.coerceAtMost(work.value.height - topPx))
                            }
                        }
                        cropRect.value = null
                    }
                )
            }
            else -> Unit
        }
    } }

    // Keying on the bitmap restarts gesture handling after every edit, and keying on the tool
    // restarts it when the tool changes.
    val modifier = Modifier.fillMaxSize().pointerInput(tool.value, work.value, gestures)

    val onDraw: DrawScope.() -> Unit = remember(ox, fit, oy) { {
        // Trail of the stroke (white for blur) and the crop rectangle.
        val pts = stroke.value
        // A line needs at least two points, and the trail is never drawn while cropping.
        if (pts.size > 1 && tool.value != Tool.CROP) {
            val path = Path().apply {
                moveTo(pts.first().x, pts.first().y)
                for (i in 1 until pts.size) lineTo(pts[i].x, pts[i].y)
            }
            // Widths are in screen pixels; the translucent 56-pixel white band previews the
            // 28-pixel blur radius.
            val color = if (tool.value == Tool.BLUR) Color.White.copy(alpha = 0.45f) else Color.Red
            drawPath(path, color, style = Stroke(width = if (tool.value == Tool.BLUR) 56f else 16f))
        }
        cropRect.value?.let { (a, b) ->
            if (tool.value == Tool.CROP) {
                // Crop corners are stored in bitmap coordinates and mapped back here, so the
                // outline stays on the selected area.
                val sa = toScreen(a); val sb = toScreen(b)
                drawRect(Color.White, topLeft = Offset(minOf(sa.x, sb.x), minOf(sa.y, sb.y)),
                    size = Size(abs(sb.x - sa.x), abs(sb.y - sa.y)),
                    style = Stroke(width = 3f))
            }
        }
    } }

    // The Canvas covers the image, takes the drags and draws the feedback.
    Canvas(modifier = modifier, onDraw = onDraw)
}
