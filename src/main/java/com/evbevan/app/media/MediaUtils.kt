package com.evbevan.app.media

import android.graphics.Bitmap
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.evbevan.app.crypto.B64
import java.io.ByteArrayOutputStream

/** Image helpers shared by the screens. */
object MediaUtils {
    /** Null for a missing or unreadable image, so callers fall back to initials. */
    fun bytesToImageBitmap(bytes: ByteArray?): ImageBitmap? =
        bytes?.let { runCatching { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }.getOrNull() }

    fun base64ToImageBitmap(b64: String?): ImageBitmap? =
        b64?.let { runCatching { bytesToImageBitmap(B64.dec(it)) }.getOrNull() }

    /** A small JPEG preview in base64, kept inside the message itself. */
    fun imageThumb(bytes: ByteArray): String? = scaledJpeg(bytes, 160, 70)?.let(B64::enc)

    /** Photos go out at most 1600 px on their long side; null when the bytes are no image. */
    fun downscaleForSend(bytes: ByteArray): ByteArray? = scaledJpeg(bytes, 1600, 85)

    /** What a file is shown as: image, video, audio, or a plain file. */
    fun kindForMime(mime: String): String = when {
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "video"
        mime.startsWith("audio/") -> "audio"
        else -> "file"
    }

    /** A mutable copy to edit, at most 2048 px on its long side; null when the bytes are no image. */
    fun decodeForEdit(bytes: ByteArray): Bitmap? {
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val f = minOf(1f, 2048f / maxOf(bmp.width, bmp.height))
        val out = if (f < 1f) Bitmap.createScaledBitmap(bmp, (bmp.width * f).toInt().coerceAtLeast(1), (bmp.height * f).toInt().coerceAtLeast(1), true) else bmp
        return out.copy(Bitmap.Config.ARGB_8888, true)
    }

    /** The bytes of a base64 data: URI; null for anything else. */
    fun decodeDataUri(uri: String): ByteArray? =
        uri.takeIf { it.startsWith("data:") && ";base64," in it }?.let { runCatching { B64.dec(it.substringAfter(";base64,")) }.getOrNull() }

    /** A video's length and a preview of its first frame. */
    class VideoInfo(val durationMs: Long?, val thumb: String?)

    /** Null when the platform can't read the video. */
    fun videoInfo(ctx: Context, uri: Uri): VideoInfo? = runCatching {
        val r = MediaMetadataRetriever()
        try {
            r.setDataSource(ctx, uri)
            val frame = r.frameAtTime?.let { f -> ByteArrayOutputStream().also { f.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray() }
            VideoInfo(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull(), frame?.let(::imageThumb))
        } finally { r.release() }
    }.getOrNull()

    private fun scaledJpeg(bytes: ByteArray, maxSide: Int, quality: Int): ByteArray? {
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val f = minOf(1f, maxSide.toFloat() / maxOf(bmp.width, bmp.height))
        val out = if (f < 1f) Bitmap.createScaledBitmap(bmp, (bmp.width * f).toInt().coerceAtLeast(1), (bmp.height * f).toInt().coerceAtLeast(1), true) else bmp
        return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
    }
}
