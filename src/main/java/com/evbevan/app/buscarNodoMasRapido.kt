package com.evbevan.app

import com.evbevan.app.net.NodeSpeed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Mide la latencia de los nodos por defecto y del favorito; si otro nodo es más rápido
 *  que el favorito, lo publica en `nodoMasRapido`. */
internal suspend fun CoroutineScope.buscarNodoMasRapido(favorito: String) {
    try {
        // distinct() keeps the favorite from being pinged twice when it is already a default node.
        val candidatos = (EvbevanCore.defaultNodes() + favorito).distinct()
        val medidos = candidatos.map { h ->
            async { measureNode(h) }
        }.awaitAll().mapNotNull { (h, ms) -> ms?.let { h to it } }
        // Without a measured latency for the favorite there is nothing to compare, so nothing is
        // published.
        val elegido = medidos.firstOrNull { it.first == favorito } ?: return
        val (host, ms) = elegido
        // Nothing is published unless betterThan returns a node better than the favorite.
        val mejor = NodeSpeed.betterThan(ms, medidos.filter { it.first != favorito }) ?: return
        EvbevanCore.nodoMasRapido.value = EvbevanCore.NodoSugerido(host, ms, mejor.first, mejor.second)
    } finally {
        // Runs on every exit, including the early returns, so the measuring flag is always
        // cleared.
        EvbevanCore.midiendoNodos = false
    }
}
