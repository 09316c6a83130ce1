package com.evbevan.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Pings a node: sends a GET to its root.
 * Returns the response time in ms, or null on an error (timeout, DNS, network).
 */
suspend fun EvbevanCore.pingNode(host: String): Long? = withContext(Dispatchers.IO) {
    val base = host.trimEnd('/')
    val t0 = System.nanoTime()
    try {
        // Trailing slashes are trimmed first, so "host/" and "host" both request exactly one "/".
        val req = Request.Builder().url("$base/").get().build()
        // Only reaching the node matters; the body is unread and closed immediately.
        EvbevanCore.pingHttp.newCall(req).execute().use { }
        ((System.nanoTime() - t0) / 1_000_000L)
    } catch (_: Exception) { null }
}
