package coil

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Stand-in for Coil 2's ImageLoader (an AAR that only Google's toolchain builds against here):
 * fetches an image's bytes over the given OkHttp client, keeping the last ones in memory.
 */
class ImageLoader private constructor(private val client: OkHttpClient) {
    private val memory = object : LinkedHashMap<String, ByteArray>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>) = size > 64
    }

    /** The bytes at [url], or null when they can't be had. Blocking: call it off the main thread. */
    fun fetch(url: String): ByteArray? {
        synchronized(memory) { memory[url] }?.let { return it }
        return runCatching {
            client.newCall(Request.Builder().url(url).build()).execute().use { r -> if (r.isSuccessful) r.body?.bytes() else null }
        }.getOrNull()?.also { synchronized(memory) { memory[url] = it } }
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var client = OkHttpClient()
        fun okHttpClient(client: OkHttpClient) = apply { this.client = client }
        fun build() = ImageLoader(client)
    }
}
