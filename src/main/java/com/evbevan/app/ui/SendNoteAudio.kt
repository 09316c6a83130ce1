package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import java.io.File

/**
 * Uploads the voice note (m4a) as media with MIME `audio/mp4`. The read goes through IO,
 * off the main thread; if it cannot be read nothing is sent.
 */
internal suspend fun sendNoteAudio(convId: String, ms: Long, f: File) {
    val bytes = readFileBytes(f) ?: return
    // Every note is sent with the same file name and MIME type, whatever the recorded file was
    // called.
    EvbevanCore.sendCompanionMedia(convId, bytes, "audio", "nota-espejo.m4a", "audio/mp4", ms)
}
