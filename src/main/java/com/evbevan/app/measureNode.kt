/*
 * Pairs host h with its ping result, or null if pinging throws.
 */
package com.evbevan.app

internal suspend fun measureNode(h: String): Pair<String, Long?> =
    h to runCatching { EvbevanCore.pingNode(h) }.getOrNull()
