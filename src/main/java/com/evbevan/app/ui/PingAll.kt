package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.pingNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Pings every rendezvous node concurrently and pairs each node with its result.
 */
internal suspend fun CoroutineScope.pingAll(nodes: List<String>): List<Pair<String, Long?>> =
    nodes.map { node -> async { node to EvbevanCore.pingNode(node) } }.awaitAll()
