/*
 * Shows pictures, videos and one-time flash media in a full-screen black dialog, and draws the
 * photo editor's image with its stroke and crop overlays. ImageViewer keeps zoom, pan and swipe
 * offsets in remembered state and feeds them to gesture detectors keyed on the current bitmap. It
 * then applies all three together in a graphics layer, and clampOffset bounds the pan. The two
 * click classes act on a self note: one decrypts and caches its picture off the main thread and
 * publishes it to the viewer state, and the other toggles it as the note chosen for deletion.
 * PhotoEditorCanvas converts between box and bitmap coordinates so its callers work only in bitmap
 * pixels.
 */
package com.evbevan.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

// The viewers of pictures, videos and flashes, with their zoom, pan and swipe state.

internal fun goNext(nextAction: State<(() -> Unit)?>) { nextAction.value?.invoke() }
/**
 * goNext and goPrev both read the State at call time, so a gesture handler started earlier still
 * calls the latest callback; a null callback makes the swipe do nothing.
 */
internal fun goPrev(prevAction: State<(() -> Unit)?>) { prevAction.value?.invoke() }

/** A zoomed picture may move only as far as its edges reach the screen's. */
internal fun clampOffset(wPx: Float, hPx: Float, offset: Offset, scale: Float): Offset {
    // The picture is scaled about its centre, so it overhangs each side by half the extra size: a
    // width of 1000 px at scale 2 gives maxX = 500, and at scale 1 the bound is 0, which pins the
    // picture in place.
    val maxX = wPx * (scale - 1f) / 2f
    val maxY = hPx * (scale - 1f) / 2f
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}

/** What the self-notes viewer shows: a decrypted picture and its name. */
class ImageViewerSource(val bitmap: ImageBitmap, val title: String?)

/** Decrypts a self note's picture for the viewer; the preview stands in when the blob can't be read. */
internal class SelfNoteImageClick(
    private val scope: CoroutineScope,
    private val m: StoredMessage,
    private val viewer: MutableState<ImageViewerSource?>,
) : () -> Unit {
    /**
     * Runs asynchronously in the caller's scope, so the click returns at once and the viewer opens
     * only when decoding finishes.
     */
    override fun invoke() {
        scope.launch {
            // Decryption and decoding happen on the IO dispatcher, off the main thread.
            val bmp = withContext(Dispatchers.IO) {
                // The cache is locked for the whole lookup and fill, so two taps can't decode the
                // same note at once; results are keyed by message id, so a second open reuses the
                // bitmap.
                synchronized(EvbevanCore.mediaCache) {
                    // The decrypted blob is tried first; if it yields no bitmap, the base64
                    // thumbnail is used. If that also fails, the block gives null and the launch
                    // ends without opening anything.
                    EvbevanCore.mediaCache.getOrPut(m.id) { MediaUtils.bytesToImageBitmap(EvbevanCore.selfNoteImage(m)) ?: MediaUtils.base64ToImageBitmap(m.thumb) }
                }
            } ?: return@launch
            // Setting this state is what opens the viewer; the file name becomes its title.
            viewer.value = ImageViewerSource(bmp, m.fileName)
        }
    }
}

/** A long press marks the note for deletion, or unmarks it. */
internal class SelfNoteToggleSelect(
    private val m: StoredMessage,
    private val deleteMsg: MutableState<StoredMessage?>,
) : () -> Unit {
    /**
     * Matches by id rather than by object, so a reloaded copy of the same note still toggles off.
     */
    override fun invoke() { deleteMsg.value = if (deleteMsg.value?.id == m.id) null else m }
}

/**
 * Shared frame for every viewer: the content fills a black box and a close button sits over its
 * top-left corner.
 */
@Composable
private fun FullScreen(onClose: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    // Turning off the platform default width lets the dialog cover the whole screen instead of a
    // centred window; dismissing it by back or outside tap also calls onClose.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            content()
            // Placed after the content so it is drawn above the picture and still receives taps.
            IconButton(onClick = onClose, Modifier.align(Alignment.TopStart).padding(8.dp)) { Icon(Icons.Default.Close, Loc.cancel, tint = Color.White) }
        }
    }
}

/** A picture on the whole screen: pinch or double tap to zoom, drag to pan, swipe to the next or previous one. */
@Composable
internal fun ImageViewer(bitmap: ImageBitmap, title: String?, onClose: () -> Unit, onNext: (() -> Unit)? = null, onPrev: (() -> Unit)? = null) {
    // Zoom factor, pan offset and swipe drag live here and are read only inside the graphics layer
    // below.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // Horizontal displacement of a swipe in progress, kept apart from the pan offset and added to
    // it only when drawing.
    val dragX = remember { mutableFloatStateOf(0f) }
    // Wrapping the callbacks keeps the detectors pointing at the newest onNext and onPrev, because
    // the detectors restart only when the bitmap changes.
    val next = rememberUpdatedState(onNext)
    val prev = rememberUpdatedState(onPrev)
    // When the bitmap changes, for example after a swipe to the next picture, zoom, pan and swipe
    // drag are reset so the new picture starts unzoomed and centred.
    LaunchedEffect(bitmap) { resetZoomAndPan(scale, offset, dragX) }
    FullScreen(onClose) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Box size in pixels, handed to the zoom-and-pan detector.
            val wPx = constraints.maxWidth.toFloat()
            val hPx = constraints.maxHeight.toFloat()
            Image(
                bitmap, title,
                Modifier.fillMaxSize()
                    .pointerInput(bitmap) { detectZoomAndPan(5f, scale, offset, wPx, hPx) }
                    .pointerInput(bitmap) { detectDoubleTapZoom(scale, offset) }
                    .pointerInput(bitmap) { detectSwipeGestures(scale, next, prev, dragX) }
                    .graphicsLayer {
                        scaleX = scale.floatValue; scaleY = scale.floatValue
                        // The swipe drag is added only on x, so a swipe slides the picture
                        // sideways on top of any pan.
                        translationX = offset.value.x + dragX.floatValue; translationY = offset.value.y
                    },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/** A received video: its preview, and the phone's player to watch it. */
@Composable
internal fun VideoViewer(m: StoredMessage, file: java.io.File, onClose: () -> Unit) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    FullScreen(onClose) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // The thumbnail is decoded once per thumb string; when none decodes, only the button
            // shows.
            remember(m.thumb) { MediaUtils.base64ToImageBitmap(m.thumb) }?.let { Image(it, m.fileName, contentScale = ContentScale.Fit) }
            TextButton(onClick = {
                viewWith(ctx, androidx.core.content.FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file), m.fileMime ?: "video/*")
            }) { Text("▶ " + Loc.openWith, color = Color.White) }
        }
    }
}

/** A flash on the whole screen once; closing it throws the decrypted copy away. */
@Composable
internal fun FlashViewer(flashImage: MutableState<ImageBitmap?>, flashVideo: MutableState<java.io.File?>) {
    // Closing clears the picture, deletes the decrypted video file and clears its state, so
    // neither decrypted copy is kept after the dialog goes.
    val close = { flashImage.value = null; flashVideo.value?.delete(); flashVideo.value = null }
    val bmp = flashImage.value
    val video = flashVideo.value
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // With nothing to show, no dialog is composed at all.
    if (bmp == null && video == null) return
    FullScreen(close) {
        // A picture wins if both are set; a video is never played inline, only handed to an
        // external player.
        if (bmp != null) Image(bmp, Loc.flashPhoto, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        else if (video != null) TextButton(onClick = {
            viewWith(ctx, androidx.core.content.FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", video), "video/*")
        }, Modifier.align(Alignment.Center)) { Text("▶ " + Loc.flashVideo, color = Color.White) }
    }
}

/**
 * The photo being edited, fitted to the box, with the finger's trail and the crop frame on top.
 * Drags are handed on in the bitmap's own pixels.
 */
@Composable
internal fun BoxWithConstraintsScope.PhotoEditorCanvas(
    current: Bitmap,
    tool: Tool,
    dragPath: List<Offset>,
    onDragStart: (Offset) -> Unit,
    onDragMove: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    cropRect: Pair<Offset, Offset>?,
    onCropDragStart: (Offset) -> Unit,
    onCropDragMove: (Offset) -> Unit,
    onCropDragEnd: () -> Unit,
) {
    // Box size in pixels. The Image below uses ContentScale.Fit on the same box, so the fit, ox
    // and oy computed here match where the bitmap actually appears.
    val cw = constraints.maxWidth.toFloat()
    val ch = constraints.maxHeight.toFloat()
    // The smaller ratio fits the whole bitmap: a 2000×1000 bitmap in a 1080×1920 box gives fit =
    // min(0.54, 1.92) = 0.54 and is drawn at 1080×540.
    val fit = minOf(cw / current.width, ch / current.height)
    // Centring margins: in that example ox = 0 and oy = (1920 − 540) / 2 = 690, the letterbox bar
    // above the picture.
    val ox = (cw - current.width * fit) / 2f
    val oy = (ch - current.height * fit) / 2f
    // Undoes the margin and scale, then clamps into the bitmap. A touch in a letterbox bar maps to
    // the nearest edge pixel, and callers never get coordinates outside 0..width−1 or 0..height−1.
    fun toBitmap(p: Offset) = Offset(((p.x - ox) / fit).coerceIn(0f, current.width - 1f), ((p.y - oy) / fit).coerceIn(0f, current.height - 1f))
    // The inverse mapping, unclamped, used only for drawing points already in bitmap space.
    fun toScreen(p: Offset) = Offset(ox + p.x * fit, oy + p.y * fit)
    // Converted once per bitmap, not on every recomposition.
    val image = remember(current) { current.asImageBitmap() }
    Image(image, Loc.photoEditTitle, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    // pointerInput keyed on tool and bitmap restarts the detector when either changes, so
    // switching to crop swaps which callbacks receive drags.
    Canvas(
        Modifier.fillMaxSize().pointerInput(tool, current) {
            // Each move is consumed and its position converted; the drag delta is ignored because
            // the callbacks take absolute bitmap points.
            if (tool == Tool.CROP) detectDragGestures(
                onDragStart = { onCropDragStart(toBitmap(it)) }, onDragEnd = onCropDragEnd,
            ) { change, _ -> change.consume(); onCropDragMove(toBitmap(change.position)) }
            else detectDragGestures(
                onDragStart = { onDragStart(toBitmap(it)) }, onDragEnd = onDragEnd,
            ) { change, _ -> change.consume(); onDragMove(toBitmap(change.position)) }
        },
    ) {
        // A single point makes no segment, so the trail is drawn only once there are two points.
        if (dragPath.size > 1) {
            val path = Path().apply {
                val first = toScreen(dragPath.first())
                moveTo(first.x, first.y)
                dragPath.drop(1).map(::toScreen).forEach { lineTo(it.x, it.y) }
            }
            // The blur tool shows a wide, half-transparent white band of 56 px and other tools a
            // 16 px red line; these widths are in screen pixels, not bitmap pixels.
            drawPath(path, if (tool == Tool.BLUR) Color.White.copy(alpha = 0.45f) else Color.Red, style = Stroke(width = if (tool == Tool.BLUR) 56f else 16f))
        }
        cropRect?.let { (a, b) ->
            val sa = toScreen(a); val sb = toScreen(b)
            // Taking the minimum corner and absolute sizes lets the crop be dragged in any
            // direction, for example from bottom-right to top-left.
            drawRect(Color.White, Offset(minOf(sa.x, sb.x), minOf(sa.y, sb.y)), Size(abs(sb.x - sa.x), abs(sb.y - sa.y)), style = Stroke(width = 3f))
        }
    }
}
