package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.pingNode
import kotlinx.coroutines.launch

/** Flag emoji for a two-letter country code; "LAN" gets a house, anything else a globe. */
internal fun flagFromCountryCode(cc: String?): String {
    // Null gives the globe. Trimming and uppercasing let " lan " and "fr" match.
    val c = cc?.trim()?.uppercase() ?: return "🌐"
    // Checked before the length test, which would otherwise send the three-letter "LAN" to the
    // globe.
    if (c == "LAN") return "🏠"
    // Only two letters A–Z reach the mapping. For "FR", 'F' gives 0x1F1E6 + 5 = 0x1F1EB and 'R'
    // gives 0x1F1F7.
    if (c.length != 2 || !c.all { it in 'A'..'Z' }) return "🌐"
    // Each letter maps to its regional indicator symbol.
    return buildString { c.forEach { appendCodePoint(0x1F1E6 + (it - 'A')) } }
}

/** Flag emoji for a known node host (scheme, path, query and port are ignored); other hosts get a globe. */
internal fun flagForNode(host: String): String =
    when (host.trim().lowercase().substringAfter("://").substringBefore('/').substringBefore('?')
        .substringBeforeLast(':').trim('.')) {
        "relay-c.primary.example", "relay-c.backup.example", "203.0.113.10" -> "🇫🇷"
        "relay-a.primary.example", "relay-a.backup.example", "203.0.113.20" -> "🇺🇸"
        "relay-b.primary.example", "relay-b.backup.example", "203.0.113.30" -> "🇭🇰"
        else -> "🌐"
    }

/**
 * Returns at once; results arrive later through the two states.
 */
internal fun testRendezvousNode(
    scope: kotlinx.coroutines.CoroutineScope,
    testing: androidx.compose.runtime.MutableState<Set<String>>,
    status: androidx.compose.runtime.MutableState<Map<String, Long?>>,
    host: String,
) {
    // Marks the host as under test, pings it, records the result, then clears the mark.
    scope.launch {
        // A set, so a host tested twice at once is marked once, and the first test to finish
        // unmarks it while the other still runs.
        testing.value = testing.value + host
        // Suspends here; whatever it returns, null included, is stored for the host.
        val ms = EvbevanCore.pingNode(host)
        // Reads status.value again after the ping instead of reusing an earlier copy, so results
        // that other hosts' tests wrote meanwhile are kept. A repeat test of the same host
        // overwrites its entry.
        status.value = status.value + (host to ms)
        // Removes only this host, so other hosts still being pinged stay marked.
        testing.value = testing.value - host
    }
}
