package com.evbevan.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.evbevan.app.util.Updater
import java.io.File

/**
 * Checks for the latest update, downloads the APK and hands it to the system package installer.
 * A failure sets [wallError]; [downloading] is always cleared when the step ends.
 * Below API 24 the file goes to the external cache (or the cache dir) and is shared by a file URI;
 * from API 24 on it goes to `cacheDir/shared` and is shared through the app's FileProvider.
 */
suspend fun installUpdate(
    ctx: Context,
    wallError: MutableState<Boolean>,
    downloading: MutableState<Boolean>
) {
    try {
        val info = Updater.checkDicra()
        val dir = if (Build.VERSION.SDK_INT < 24) ctx.externalCacheDir ?: ctx.cacheDir
        else java.io.File(ctx.cacheDir, "shared")
        val file = Updater.download(info, dir)
        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // content URI is used.
        val uri = if (Build.VERSION.SDK_INT < 24) {
            // The installer runs as another app, so the file must be readable by all, not only by
            // its owner, before a file URI works.
            file.setReadable(true, false)
            Uri.fromFile(file)
        } else FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // Lets the installer read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ctx.startActivity(intent)
    } catch (e: Exception) {
        wallError.value = true
    } finally {
        downloading.value = false
    }
}
