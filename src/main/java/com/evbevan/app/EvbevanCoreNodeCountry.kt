package com.evbevan.app

import java.net.InetAddress
import java.util.Locale

import okhttp3.Request

/**
 * Resolve the two-letter country code of a node's host by asking
 * the country lookup host (`LocalState.countryHost`) for its IP address. Private, loopback, link-local and
 * wildcard addresses yield "LAN". Results are cached per host, a lookup
 * without a country as an empty string; returns `null` on any failure.
 */
internal suspend fun EvbevanCore.nodeCountry(url: String): String? {
    // An empty cached value means an earlier lookup found no country.
    val host = url.trim().lowercase()
    // The key is the whole normalized URL, so the same host with another path or port is cached
    // separately.
    EvbevanCore.geoCache[host]?.let { return it.ifEmpty { null } }
    return try {
        val hostname = host
            .substringAfter("://")
            .substringBefore('/')
            .substringBefore('?')
            .substringBeforeLast(':')
            .trim('.')
        // This may block on DNS, and an unresolvable name throws into the catch, so nothing is
        // cached.
        val addr = InetAddress.getByName(hostname)
        if (addr.isSiteLocalAddress || addr.isLoopbackAddress ||
            addr.isLinkLocalAddress || addr.isAnyLocalAddress
        ) {
            EvbevanCore.geoCache[host] = "LAN"
            return "LAN"
        }
        val req = Request.Builder()
            .url("${state.countryHost.trimEnd('/')}/${addr.hostAddress}")
            .header("User-Agent", "Dicra").get().build()
        val cc = EvbevanCore.pingHttp.newCall(req).execute().use { r ->
            if (r.isSuccessful) {
                // Only a two-letter alphabetic code is accepted, and anything else counts as no
                // country.
                Regex("\"country\"\\s*:\\s*\"([A-Za-z]{2})\"")
                    .find(r.body?.string().orEmpty())
                    ?.groupValues?.get(1)?.uppercase()
            } else null
        }
        EvbevanCore.geoCache[host] = cc ?: ""
        cc
    } catch (e: Exception) {
        null   // failures are not cached, so the lookup is retried next time
    }
}
