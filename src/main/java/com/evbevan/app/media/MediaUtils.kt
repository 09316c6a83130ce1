package com.evbevan.app.media

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.evbevan.app.crypto.B64

/** Image helpers shared by the screens. */
object MediaUtils {
    /** Null for a missing or unreadable image, so callers fall back to initials. */
    fun bytesToImageBitmap(bytes: ByteArray?): ImageBitmap? =
        bytes?.let { runCatching { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }.getOrNull() }

    fun base64ToImageBitmap(b64: String?): ImageBitmap? =
        b64?.let { runCatching { bytesToImageBitmap(B64.dec(it)) }.getOrNull() }
}
