/*
 * Sends one picked image or video as a "flash" group file: it reads the bytes, downscales still
 * non-GIF images to JPEG, checks the size cap, then calls sendGroupFile.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils

internal suspend fun sendFlashPick(context: Context, uri: Uri, groupId: String, sendingFile: MutableState<Boolean>) {
    try {
        // A null type counts as JPEG and takes the downscale path.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        val raw = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: run { EvbevanCore.lastError.value = Loc.couldNotReadFile; return }
        val isVideo = mime.startsWith("video/")
        val data: ByteArray
        val sendMime: String
        // Video and GIF bytes go out as read, with their own type.
        if (isVideo || mime == "image/gif") { data = raw; sendMime = mime }
        else {
            // Keep the original bytes and type when downscaling fails
            val scaled = MediaUtils.downscaleForSend(raw)
            if (scaled != null) { data = scaled; sendMime = "image/jpeg" }
            else { data = raw; sendMime = mime }
        }

        // 25 MiB upload limit
        if (data.size > 26_214_400) { EvbevanCore.lastError.value = Loc.fileTooBig; return }
        // Only video gets .mp4; any other kept type still gets flash.jpg.
        val name = if (isVideo) "flash.mp4" else "flash.jpg"
        EvbevanCore.sendGroupFile(groupId, name, sendMime, data, "flash", null, null, null)
    } catch (_: Exception) {
        EvbevanCore.lastError.value = Loc.couldNotReadFile
    } finally { sendingFile.value = false }
}
