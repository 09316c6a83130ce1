package com.evbevan.app.util

import android.content.Context
import com.evbevan.app.BuildConfig
import com.evbevan.app.EvbevanCore
import com.evbevan.app.crypto.CryptoEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import okhttp3.Request
import java.io.File

/**
 * Updates from the update host (`LocalState.updateHost`): its manifest names the latest build, its
 * file and the file's SHA-256; a download whose hash differs is refused before anything installs it.
 */
object Updater {
    @Serializable
    data class UpdateInfo(val versionCode: Long, val versionName: String, val file: String, val size: Long, val sha256: String)

    enum class Integrity { MATCH, MISMATCH, OTHER_VERSION, UNKNOWN }

    data class IntegrityReport(
        val result: Integrity,
        val installedVersion: String,
        val installedSha: String?,
        val publishedSha: String?,
        val publishedVersion: String?,
    )

    /**
     * Trailing slashes are dropped so each joined URL has a single slash before the name.
     */
    private fun host() = EvbevanCore.state.updateHost.trimEnd('/')

    private fun get(url: String): ByteArray =
        EvbevanCore.http.newCall(Request.Builder().url(url).get().build()).execute().use { r ->
            if (!r.isSuccessful) throw IllegalStateException("HTTP ${r.code}")
            r.body!!.bytes()
        }

    private suspend fun manifest(name: String): UpdateInfo = withContext(Dispatchers.IO) {
        EvbevanCore.json.decodeFromString(UpdateInfo.serializer(), get("${host()}/$name").decodeToString())
    }

    /** The latest build of this app. */
    suspend fun check(): UpdateInfo = manifest("latest.json")

    /** The latest build of the app under its new name, Dicra. */
    suspend fun checkDicra(): UpdateInfo = manifest("dicra.json")

    /** Downloads the build into [dir]; a SecurityException when its SHA-256 is not the published one. */
    suspend fun download(info: UpdateInfo, dir: File): File = withContext(Dispatchers.IO) {
        val bytes = get("${host()}/${info.file}")
        // The check runs before anything is written, so a mismatch leaves no file; the published
        // hash may be in any case.
        if (CryptoEngine.sha256Hex(bytes) != info.sha256.lowercase()) throw SecurityException("SHA-256 mismatch")
        dir.mkdirs()
        // Only the last path segment names the file, so "builds/app.apk" lands directly in dir,
        // replacing any file of that name.
        File(dir, info.file.substringAfterLast('/')).apply { writeBytes(bytes) }
    }

    fun myVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /** Hashes the installed APK and compares it with the published one of the same version. */
    suspend fun checkIntegrity(context: Context): IntegrityReport = withContext(Dispatchers.IO) {
        // The whole installed APK is read into memory; a failed read gives UNKNOWN instead of an
        // exception.
        val mine = runCatching { CryptoEngine.sha256Hex(File(context.applicationInfo.sourceDir).readBytes()) }.getOrNull()
        val published = runCatching { check() }.getOrNull()
        // A version difference is reported before any hash is compared, since different builds
        // never share a hash.
        val result = when {
            published == null || mine == null -> Integrity.UNKNOWN
            published.versionCode != myVersionCode(context) -> Integrity.OTHER_VERSION
            published.sha256.equals(mine, ignoreCase = true) -> Integrity.MATCH
            else -> Integrity.MISMATCH
        }
        // The published fields are null only when the manifest could not be fetched or parsed.
        IntegrityReport(result, BuildConfig.VERSION_NAME, mine, published?.sha256, published?.versionName)
    }
}
