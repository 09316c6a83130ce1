package com.evbevan.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Пингует ноду: отправляет GET на корень.
 * Возвращает время ответа в ms либо null при ошибке (timeout, DNS, сеть).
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
