package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.evbevan.app.model.WebMsg
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Escribe los bytes descifrados del cliente en `cacheDir/shared/` y devuelve una
 * `content://` de FileProvider, para tocar un adjunto y ABRIRLO en la app del
 * teléfono (PDF, ZIP, APK, DOCX...). `null` si algo falla.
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
        // Se vuelca primero a `.part` y luego se renombra al nombre final.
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
