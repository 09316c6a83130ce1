/*
 * Writes a message's bytes into a "shared" folder in the cache and returns that file.
 */
package com.evbevan.app.ui

import android.content.Context
import com.evbevan.app.Loc
import com.evbevan.app.model.StoredMessage
import java.io.File

private suspend fun saveSharedFile(context: Context, message: StoredMessage, bytes: ByteArray): File {
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    // File(it).name keeps only the last path segment, so "a/b.pdf" becomes "b.pdf" and the file
    // stays in dir.
    val name = message.fileName?.let { File(it).name }
    // A missing or empty name, ".", or ".." falls back to Loc.file.
    val target = File(dir, if (name.isNullOrEmpty() || name == "." || name == "..") Loc.file else name)
    // This overwrites any earlier file with the same name.
    target.writeBytes(bytes)
    return target
}
