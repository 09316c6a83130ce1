package com.evbevan.app.ui

import android.content.Context
import com.evbevan.app.Loc
import com.evbevan.app.model.StoredMessage
import java.io.File

/** Write the bytes to the "shared" cache folder under the message's file name. */
fun openFileTarget(context: Context, msg: StoredMessage, bytes: ByteArray): File? {
    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
    // Only the last path component is kept, and empty, "." or ".." fall back to a default name.
    val name = File(msg.fileName ?: Loc.file).name
        .takeUnless { it.isEmpty() || it == "." || it == ".." } ?: Loc.file
    val f = File(dir, name)
    // Refuses any name that resolves outside the shared folder, returning null.
    if (!f.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return null
    f.writeBytes(bytes)
    return f
}
