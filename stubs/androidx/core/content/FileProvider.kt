package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Stand-in for androidx.core.content.FileProvider (called members only): the content uri that
 * shares a file of the app's `cacheDir/shared` under the provider's authority.
 */
open class FileProvider {
    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri =
            Uri.Builder().scheme("content").authority(authority).appendPath("shared").appendPath(file.name).build()
    }
}
