package com.evbevan.app.ui

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the bytes of a cache file (on the IO thread). `null` if it could not be read. */
internal suspend fun readFileBytes(f: File): ByteArray? =
    withContext(Dispatchers.IO) { runCatching { f.readBytes() }.getOrNull() }
