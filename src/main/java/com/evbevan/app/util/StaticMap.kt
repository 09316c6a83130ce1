package com.evbevan.app.util

import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Map thumbnail for a location, best-effort: on any error or unusable response the result is null.
 */
object StaticMap {
    private val http = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .build()

    /**
     * Fetches a static OpenStreetMap image centred on the point (with a marker) and returns it
     * as a thumbnail via [MediaUtils.imageThumb]; images above 4 MiB are rejected.
     */
    fun thumb(lat: Double, lon: Double): String? = try {
        // Latitude and longitude go in as Kotlin's default Double text, so a value like 1.0E-5 is
        // sent in exponent form rather than as a plain decimal.
        val url = EvbevanCore.state.staticMapHost + "/staticmap.php?center=$lat,$lon" +
            "&zoom=16&size=600x320&markers=$lat,$lon,red-pushpin"
        val req = Request.Builder().url(url)
            .header("User-Agent", "EvbevanBot/1.0").get().build()
        // The early returns inside use still close the response before thumb returns null.
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val b = resp.body?.bytes() ?: return null
            // The size check runs only after the whole body is in memory, so it bounds what
            // reaches imageThumb, not what is downloaded.
            if (b.size > 4 * 1024 * 1024) return null
            MediaUtils.imageThumb(b)
        }
    } catch (e: Exception) { null }

    /** OpenStreetMap link for the point. */
    fun osmUrl(lat: Double, lon: Double) =
        "https://www.openstreetmap.org/?mlat=$lat&mlon=$lon#map=16/$lat/$lon"
}
