package com.evbevan.app.net

import kotlin.Pair

// "Caja negra de saltos": el usuario no ve ni configura rutas — el propio teléfono
// observa lo que tarda cada envío a través de cada servidor y, si detecta uno que se pone
// lento de forma sostenida, prueba si hay uno mejor y, si lo hay, migra el cliente
// silenciosamente. Toda esta decisión es PURA (sin red, sin Android, sin coroutines —
// solo listas y números) para poder probarse con casos sintéticos.
object NodeSpeed {
    /** Envios por encima de esto en la ventana cuentan como "lentos". */
    const val SLOW_SEND_MS = 2000L

    /** Cuántas muestras (envíos) recientes mira. */
    const val WINDOW = 5

    /** Cuántas de esas muestras, como mínimo, deben ser lentas para sospechar algo. */
    const val SLOW_SENDS_TO_SUSPECT = 3

    /** Un candidato debe tardar menos que este factor del tiempo del favorito para migrar. */
    const val IMPROVEMENT_FACTOR = 0.5

    /** ...y ADEMÁS tiene que ganarle por al menos este piso absoluto en milisegundos: sin
     * él, dos servidores pegados por milisegundos ya alcanzan el factor y se migra por
     * ruido, no porque uno realmente sea mejor. Ambas condiciones se exigen a la vez. */
    const val MIN_IMPROVEMENT_MS = 400L

    /**
     * ¿La ventana reciente (las últimas [WINDOW] muestras) muestra slowdown sostenido?
     * Exige haber llenado la ventana primero (al menos [WINDOW] muestras): una sola fila
     * no alcanza para decidir nada. Una muestra lenta aislada o dos (bajo el umbral de
     * [SLOW_SENDS_TO_SUSPECT]) NO alcanza.
     */
    fun isSlowingDown(samples: List<Long>): Boolean {
        if (samples.size < WINDOW) return false
        val recent = samples.takeLast(WINDOW)
        return recent.count { it > SLOW_SEND_MS } >= SLOW_SENDS_TO_SUSPECT
    }

    /**
     * ¿Algún candidato vale cambiarse? Devuelve el más rápido ([Pair] id/ms) solo si tarda
     * menos que [IMPROVEMENT_FACTOR] veces [favoriteMs] Y además gana por al menos
     * [MIN_IMPROVEMENT_MS] ms de diferencia absoluta — las dos condiciones juntas (ver nota en
     * las constantes). Si ninguno cumple ambas, o la lista está vacía, devuelve null:
     * nunca se migra por ruido.
     */
    fun betterThan(favoriteMs: Long, candidates: List<Pair<String, Long>>): Pair<String, Long>? {
        val best = candidates.minByOrNull { it.second } ?: return null
        val isBetterEnough =
            best.second < favoriteMs * IMPROVEMENT_FACTOR && (favoriteMs - best.second) >= MIN_IMPROVEMENT_MS
        return if (isBetterEnough) best else null
    }
}
