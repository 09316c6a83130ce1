package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Stand-in for androidx.core.content.FileProvider (an AAR on Google's repository): hands other
 * apps a content:// uri for a file under the app's cache or files dir, and serves it back.
 */
open class FileProvider : ContentProvider() {
    companion object {
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (root, dir) = roots(context).first { (_, d) -> path.startsWith(d.canonicalPath + File.separator) }
            return Uri.Builder().scheme("content").authority(authority)
                .appendPath(root).appendEncodedPath(path.removePrefix(dir.canonicalPath + File.separator)).build()
        }

        private fun roots(context: Context) = listOf("cache" to context.cacheDir, "files" to context.filesDir)

        private fun fileFor(context: Context, uri: Uri): File {
            val segs = uri.pathSegments
            val dir = roots(context).first { it.first == segs.first() }.second
            val f = File(dir, segs.drop(1).joinToString(File.separator))
            require(f.canonicalPath.startsWith(dir.canonicalPath + File.separator)) { "outside the shared roots: $uri" }
            return f
        }
    }

    override fun onCreate() = true

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment.orEmpty().substringAfterLast('.', ""))
            ?: "application/octet-stream"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(context!!, uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val f = fileFor(context!!, uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(f.name, f.length())) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
