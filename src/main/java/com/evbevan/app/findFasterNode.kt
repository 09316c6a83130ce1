package com.evbevan.app

import com.evbevan.app.net.NodeSpeed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Measures the latency of the default nodes and of the favourite; if another node is faster
 *  than the favourite, publishes it in `fasterNode`. */
internal suspend fun CoroutineScope.findFasterNode(favourite: String) {
    try {
        // distinct() keeps the favorite from being pinged twice when it is already a default node.
        val candidates = (EvbevanCore.defaultNodes() + favourite).distinct()
        val measured = candidates.map { h ->
            async { measureNode(h) }
        }.awaitAll().mapNotNull { (h, ms) -> ms?.let { h to it } }
        // Without a measured latency for the favorite there is nothing to compare, so nothing is
        // published.
        val current = measured.firstOrNull { it.first == favourite } ?: return
        val (host, ms) = current
        // Nothing is published unless betterThan returns a node better than the favorite.
        val faster = NodeSpeed.betterThan(ms, measured.filter { it.first != favourite }) ?: return
        EvbevanCore.fasterNode.value = EvbevanCore.FasterNode(host, ms, faster.first, faster.second)
    } finally {
        // Runs on every exit, including the early returns, so the measuring flag is always
        // cleared.
        EvbevanCore.measuringNodes = false
    }
}
