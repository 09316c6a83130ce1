/*
 * Reads an image or video from a content Uri, turns still non-GIF images into downscaled JPEG,
 * checks the peer's size limit and sends it as a flash file. Failures are written to the core's
 * lastError, and the sending flag is cleared however the call ends.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import kotlinx.coroutines.CancellationException

/** Send a "flash" image or video from a content Uri; still images are downscaled first. */
suspend fun sendFlashFromUri(
    context: Context,
    uri: Uri,
    peerId: String,
    sendingFile: MutableState<Boolean>,
) {
    try {
        val resolver = context.contentResolver
        // A missing type defaults to JPEG, so the still-image path applies.
        var mime = resolver.getType(uri) ?: "image/jpeg"
        var bytes = (resolver.openInputStream(uri)
            ?: error(Loc.couldNotReadFile)).use { it.readBytes() }
        val isVideo = mime.startsWith("video/")
        if (!isVideo && mime != "image/gif") {
            // A null result keeps the original bytes and MIME type.
            MediaUtils.downscaleForSend(bytes)?.let { small ->
                bytes = small
                mime = "image/jpeg"
            }
        }
        val limit = EvbevanCore.maxFileBytesFor(peerId)
        if (bytes.size <= limit) {
            EvbevanCore.sendFile(peerId, if (isVideo) "flash.mp4" else "flash.jpg",
                mime, bytes, "flash", null, null, null)
        } else EvbevanCore.lastError.value =
            Loc.fileTooBigMb((EvbevanCore.maxFileBytesFor(peerId) / 1024 / 1024).toInt())
    } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine is not reported as a read error.
        throw e
    } catch (e: Exception) {
        // Any other failure, including a failed send, is reported as a read error.
        EvbevanCore.lastError.value = Loc.couldNotReadFile
    } finally {
        sendingFile.value = false
    }
}
