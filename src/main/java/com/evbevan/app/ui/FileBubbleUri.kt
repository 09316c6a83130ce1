package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.evbevan.app.model.WebMsg
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the client's decrypted bytes to `cacheDir/shared/` and returns a
 * FileProvider `content://` URI, so that tapping an attachment OPENS it in the
 * phone's app (PDF, ZIP, APK, DOCX...). `null` if anything fails.
 */
internal suspend fun fileBubbleUri(msg: WebMsg, context: Context, bytes: ByteArray): Uri? = withContext(Dispatchers.IO) {
    // Any failure, including writing the file or building the URI, makes this return null instead
    // of throwing.
    runCatching {
        // Only the extension is kept, cleaned and capped at 8 characters. For example, "mi
        // informe.pdf" gives "pdf". A null name or one without a dot gives "".
        val ext = (msg.fileName ?: "archivo").replace(Regex("[^A-Za-z0-9._-]"), "_")
            .substringAfterLast('.', "").take(8)
        val dateDir = File(context.cacheDir, "shared").apply { mkdirs() }
        // Written to `.part` first and then renamed to the final name.
        fun put(name: String): File {
            val part = File(dateDir, "$name.part").apply { writeBytes(bytes) }
            return File(dateDir, name).also { part.renameTo(it) }
        }
        // The cleaned message id, cut to 24 characters, names the file, so the same message always
        // maps to the same path.
        val key = msg.id.take(24).replace(Regex("[^A-Za-z0-9._-]"), "_")
        val base = if (ext.isNotEmpty()) "$key.$ext" else key
        val file = put(base)
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }.getOrNull()
}
