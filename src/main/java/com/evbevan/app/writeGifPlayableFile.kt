package com.evbevan.app

import java.io.File

/** Writes the GIF bytes to the target file atomically. */
suspend fun EvbevanCore.writeGifPlayableFile(f: File, bytes: ByteArray) {
    // Delegates to writeAtomic, so the file is never left half-written by this call.
    writeAtomic(f, bytes)
}
