/*
 * Provides a Compose photo editor that keeps the working image as a Bitmap in state and replaces
 * it with a new bitmap on each edit. PhotoEditorOverlay loads the Uri through loadEditBitmap on
 * the IO dispatcher, shows PhotoEditorScreen, and on Done hands the edited bitmap, the Uri and its
 * own callback to saveEditedImage. PhotoEditorScreen collects drag points from PhotoEditorCanvas
 * and, when a drag ends, runs pixelateAlong or drawAlong on the current bitmap. Crop and rotate
 * also produce new bitmaps. Before each change the previous bitmap is pushed onto an undo list
 * capped at eight entries, and undo swaps the last one back in.
 */
package com.evbevan.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fullscreen photo editor for [source]; hands the edited Bitmap to [onDone].
 *
 * Tools:
 * - Blur: drag to pixelate the region under your finger.
 * - Draw: red finger strokes.
 * - Crop: drag a rect, then "Apply" in the bottom bar.
 * - Rotate: 90° per tap.
 * - Undo: restores the previous bitmap (up to 8 steps).
 */
@Composable
fun PhotoEditorScreen(
    source: Bitmap,
    onCancel: () -> Unit,
    onDone: (Bitmap) -> Unit,
) {
    // The working bitmap. Edits assign a new bitmap here instead of drawing into this one, so
    // earlier bitmaps kept in undoStack stay unchanged.
    var current by remember { mutableStateOf(source) }
    // A plain list rather than Compose state: nothing is drawn from it, and each pop comes with an
    // assignment to current that triggers recomposition.
    val undoStack = remember { mutableListOf<Bitmap>() }
    var tool by remember { mutableStateOf(Tool.BLUR) }
    // Points of the drag in progress. Each move assigns a fresh list (dragPath + p) so the state
    // change is seen; the whole list is consumed and cleared in onDragEnd.
    var dragPath by remember { mutableStateOf<List<Offset>>(emptyList()) }
    // Crop selection as (drag start, drag end); null when nothing is selected.
    var cropRect by remember { mutableStateOf<Pair<Offset, Offset>?>(null) }

    // Keeps at most eight earlier bitmaps. For example, after nine edits the ninth push makes the
    // size 9 and the oldest entry at index 0 is dropped, so undo can go back eight steps.
    fun pushUndo() {
        undoStack.add(current)
        if (undoStack.size > 8) undoStack.removeAt(0)
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            PhotoEditorCanvas(
                current = current,
                tool = tool,
                dragPath = dragPath,
                onDragStart = { p -> dragPath = listOf(p) },
                onDragMove = { p -> dragPath = dragPath + p },
                onDragEnd = {
                    val path = dragPath
                    dragPath = emptyList()
                    when (tool) {
                        // A tap produces a one-point path and is ignored, so it leaves no undo
                        // entry and no new bitmap.
                        Tool.BLUR -> if (path.size >= 2) {
                            pushUndo()
                            current = pixelateAlong(current, path, radiusPx = 48f)
                        }
                        Tool.DRAW -> if (path.size >= 2) {
                            pushUndo()
                            current = drawAlong(current, path, widthPx = 18f)
                        }
                        // Crop selection is tracked through the separate onCrop callbacks, so a
                        // plain drag end has nothing to do here.
                        Tool.CROP -> { /* keep rect for Apply button */ }
                    }
                },
                cropRect = if (tool == Tool.CROP) cropRect else null,
                onCropDragStart = { p -> cropRect = p to p },
                onCropDragMove = { p -> cropRect = cropRect?.let { (a, _) -> a to p } },
                onCropDragEnd = { /* keep rect visible until Apply/switch tool */ },
            )
        }

        // Tool picker; rotate turns by 90° per tap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ToolChip("🌫️ ${Loc.photoBlur}", selected = tool == Tool.BLUR) {
                tool = Tool.BLUR
            }
            ToolChip("✏️ ${Loc.photoDraw}", selected = tool == Tool.DRAW) {
                tool = Tool.DRAW
            }
            ToolChip("⛶ ${Loc.photoCrop}", selected = tool == Tool.CROP) {
                tool = Tool.CROP
            }
            // The crop selection is cleared because its corners were measured on the bitmap before
            // the turn.
            ToolChip("↻", selected = false) {
                pushUndo()
                current = rotate90(current)
                cropRect = null
            }
            ToolChip("↩︎", selected = false) {
                if (undoStack.isNotEmpty()) {
                    // Pops the most recent entry. The selection is cleared for the same reason as
                    // after a rotation.
                    current = undoStack.removeAt(undoStack.size - 1)
                    cropRect = null
                }
            }
        }

        // The hint and the Apply button below share this condition. Switching tools hides both but
        // keeps cropRect, so returning to Crop brings the selection back.
        if (tool == Tool.CROP && cropRect != null) {
            Text(
                text = Loc.photoCropApplyHint,
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = onCancel) {
                Text(Loc.photoCancel, color = Color.White, maxLines = 1, softWrap = false)
            }
            if (tool == Tool.CROP && cropRect != null) {
                OutlinedButton(
                    onClick = {
                        val (a, b) = cropRect!!
                        val cropped = cropTo(current, a, b)
                        // A refused or failed crop returns the same bitmap; only record real changes.
                        if (cropped !== current) {
                            // cropTo treats the two drag corners as pixel coordinates of current.
                            pushUndo()
                            current = cropped
                        }
                        cropRect = null
                    },
                ) { Text(Loc.photoCrop, maxLines = 1, softWrap = false) }
            }
            // If nothing was edited, this is the source bitmap itself.
            Button(onClick = { onDone(current) }) { Text(Loc.photoDone, maxLines = 1, softWrap = false) }
        }
    }
}

/**
 * Loads [uri] off the main thread and shows the editor; renders nothing while
 * loading. If loading fails, [onDone] gets the original [uri]. An edited bitmap
 * is saved in the background and handed back through [onDone].
 */
@Composable
fun PhotoEditorOverlay(
    uri: Uri,
    onCancel: () -> Unit,
    onDone: (Uri) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on uri, so a different uri starts again with no bitmap and no failure.
    var loaded by remember(uri) { mutableStateOf<Bitmap?>(null) }
    var failed by remember(uri) { mutableStateOf(false) }

    // Decoding runs on the IO dispatcher, and this effect restarts whenever uri changes.
    LaunchedEffect(uri) {
        val bmp = withContext(Dispatchers.IO) { loadEditBitmap(context, uri) }
        if (bmp == null) failed = true else loaded = bmp
    }
    // A separate effect keyed on failed, so onDone(uri) runs once when failed turns true rather
    // than on every recomposition.
    LaunchedEffect(failed) {
        if (failed) onDone(uri)  // fall back to the untouched photo.
    }

    // Nothing is rendered until a bitmap exists, including after a failure.
    val bmp = loaded ?: return

    PhotoEditorScreen(
        source = bmp,
        onCancel = onCancel,
        onDone = { edited ->
            scope.launch {
                // Runs in the composition's scope, so the save is cancelled if the overlay leaves
                // composition before it finishes.
                saveEditedImage(context, edited, uri, onDone)
            }
        },
    )
}

/**
 * Accepts the two corners in any order. For example, on a 1000×800 bitmap, a=(900,700) and
 * b=(100,50) give left 100, top 50, right 900 and bottom 700, which crops to 800×650.
 */
private fun cropTo(src: Bitmap, a: Offset, b: Offset): Bitmap {
    val left = minOf(a.x, b.x).toInt().coerceIn(0, src.width - 1)
    val top = minOf(a.y, b.y).toInt().coerceIn(0, src.height - 1)
    // Right and bottom are coerced to at least left and top, so w and h are never negative.
    val right = maxOf(a.x, b.x).toInt().coerceIn(left, src.width)
    val bottom = maxOf(a.y, b.y).toInt().coerceIn(top, src.height)
    val w = right - left
    val h = bottom - top
    // Returning src itself, not a copy, is what lets the caller's identity check skip the undo
    // push.
    if (w < 32 || h < 32) return src  // refuse silly tiny crops
    return runCatching {
        Bitmap.createBitmap(src, left, top, w, h)
    }.getOrElse {
        // Keep the original if the crop can't be created.
        src
    }
}

/**
 * Draws a pill-shaped chip that is primary-coloured when selected and translucent white otherwise.
 * Only the inner TextButton takes clicks, not the padded Box around it.
 */
@Composable
private fun ToolChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .background(
                if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.15f),
                RoundedCornerShape(50),
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // No content padding; the chip's own padding sets its size.
        TextButton(onClick = onClick, contentPadding = PaddingValues(0.dp)) {
            Text(
                label,
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

// ---------- Bitmap helpers ----------

/**
 * Pixelates a square patch around each point by scaling it down and drawing it
 * back up without filtering, which gives a blocky look.
 */
internal fun pixelateAlong(src: Bitmap, points: List<Offset>, radiusPx: Float): Bitmap {
    // Works on a mutable ARGB_8888 copy so src stays untouched for undo. If the copy fails, src is
    // returned as is.
    val out = src.copy(Bitmap.Config.ARGB_8888, /* isMutable = */ true) ?: return src
    val canvas = Canvas(out)
    val paint = Paint().apply { isFilterBitmap = false }
    // Clamped to 8–200; the screen passes 48.
    val r = radiusPx.coerceIn(8f, 200f).toInt()
    // For each sample point along the drag, pixelate the square neighborhood.
    for (p in points) {
        // The square is clamped to the bitmap, and x1 and y1 are kept at least one past x0 and y0.
        // For example, a point at x=20 with r=48 gives x0=0 and x1=68, so w=68.
        val x0 = (p.x - r).toInt().coerceIn(0, out.width - 1)
        val y0 = (p.y - r).toInt().coerceIn(0, out.height - 1)
        val x1 = (p.x + r).toInt().coerceIn(x0 + 1, out.width)
        val y1 = (p.y + r).toInt().coerceIn(y0 + 1, out.height)
        val w = x1 - x0
        val h = y1 - y0
        if (w < 2 || h < 2) continue
        // The patch is read from out, so overlapping squares along one drag pixelate pixels that
        // were already blocked.
        val patch = runCatching { Bitmap.createBitmap(out, x0, y0, w, h) }.getOrNull() ?: continue
        // One tiny pixel per 12 source pixels. With w=68, tinyW=5, so each block spans about 13–14
        // pixels when scaled back.
        val tinyW = (w / 12).coerceAtLeast(1)
        val tinyH = (h / 12).coerceAtLeast(1)
        // Filtering while shrinking averages colours. The unfiltered paint then enlarges them with
        // hard block edges.
        val tiny = Bitmap.createScaledBitmap(patch, tinyW, tinyH, true)
        canvas.drawBitmap(tiny, null, Rect(x0, y0, x1, y1), paint)
        // Temporaries are recycled right after drawing so their pixel memory is released per point
        // instead of piling up over a long drag.
        patch.recycle()
        tiny.recycle()
    }
    return out
}

/**
 * Copies src and strokes a red polyline through points with round caps and joins. Width is clamped
 * to 3–60, and the screen passes 18. points.first() throws on an empty list; the screen only calls
 * this with two or more points.
 */
internal fun drawAlong(src: Bitmap, points: List<Offset>, widthPx: Float): Bitmap {
    val out = src.copy(Bitmap.Config.ARGB_8888, /* isMutable = */ true) ?: return src
    val canvas = Canvas(out)
    val paint = Paint().apply {
        color = AndroidColor.RED
        strokeWidth = widthPx.coerceIn(3f, 60f)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    val path = Path().apply {
        moveTo(points.first().x, points.first().y)
        for (p in points.drop(1)) lineTo(p.x, p.y)
    }
    canvas.drawPath(path, paint)
    return out
}

/**
 * Positive degrees in Android's Matrix turn clockwise, and width and height swap, so a 1000×800
 * bitmap becomes 800×1000. If creation throws, src is returned unchanged.
 */
private fun rotate90(src: Bitmap): Bitmap {
    val m = Matrix().apply { postRotate(90f) }
    return runCatching {
        Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, /* filter = */ true)
    }.getOrElse { src }
}
