package com.evbevan.app.ui

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lee los bytes de un archivo del cache (hilo IO). `null` si no se pudo leer. */
internal suspend fun readFileBytes(f: File): ByteArray? =
    withContext(Dispatchers.IO) { runCatching { f.readBytes() }.getOrNull() }
