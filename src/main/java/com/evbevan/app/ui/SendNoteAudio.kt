package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import java.io.File

/**
 * Sube la nota de voz (m4a) como media con MIME `audio/mp4`. La lectura va por IO,
 * fuera del main; si no se puede leer no se envía nada.
 */
internal suspend fun sendNoteAudio(convId: String, ms: Long, f: File) {
    val bytes = readFileBytes(f) ?: return
    // Every note is sent with the same file name and MIME type, whatever the recorded file was
    // called.
    EvbevanCore.sendCompanionMedia(convId, bytes, "audio", "nota-espejo.m4a", "audio/mp4", ms)
}
