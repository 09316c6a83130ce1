package com.evbevan.app.net

import kotlin.Pair

// "Caja negra de saltos": el usuario no ve ni configura rutas — el propio teléfono
// observa lo que tarda cada envío a través de cada servidor y, si detecta uno que se pone
// lento de forma sostenida, prueba si hay uno mejor y, si lo hay, migra el cliente
// silenciosamente. Toda esta decisión es PURA (sin red, sin Android, sin coroutines —
// solo listas y números) para poder probarse con casos sintéticos.
object NodeSpeed {
    /** Envios por encima de esto en la ventana cuentan como "lentos". */
    const val ENVIO_LENTO_MS = 2000L

    /** Cuántas muestras (envíos) recientes mira. */
    const val VENTANA = 5

    /** Cuántas de esas muestras, como mínimo, deben ser lentas para sospechar algo. */
    const val LENTOS_PARA_SOSPECHAR = 3

    /** Un candidato debe tardar menos que este factor del tiempo del favorito para migrar. */
    const val MEJORA_FACTOR = 0.5

    /** ...y ADEMÁS tiene que ganarle por al menos este piso absoluto en milisegundos: sin
     * él, dos servidores pegados por milisegundos ya alcanzan el factor y se migra por
     * ruido, no porque uno realmente sea mejor. Ambas condiciones se exigen a la vez. */
    const val MEJORA_MINIMA_MS = 400L

    /**
     * ¿La ventana reciente (las últimas [VENTANA] muestras) muestra slowdown sostenido?
     * Exige haber llenado la ventana primero (al menos [VENTANA] muestras): una sola fila
     * no alcanza para decidir nada. Una muestra lenta aislada o dos (bajo el umbral de
     * [LENTOS_PARA_SOSPECHAR]) NO alcanza.
     */
    fun vaLento(muestras: List<Long>): Boolean {
        if (muestras.size < VENTANA) return false
        val recientes = muestras.takeLast(VENTANA)
        return recientes.count { it > ENVIO_LENTO_MS } >= LENTOS_PARA_SOSPECHAR
    }

    /**
     * ¿Algún candidato vale cambiarse? Devuelve el más rápido ([Pair] id/ms) solo si tarda
     * menos que [MEJORA_FACTOR] veces [msFavorito] Y además gana por al menos
     * [MEJORA_MINIMA_MS] ms de diferencia absoluta — las dos condiciones juntas (ver nota en
     * las constantes). Si ninguno cumple ambas, o la lista está vacía, devuelve null:
     * nunca se migra por ruido.
     */
    fun mejorQue(msFavorito: Long, candidatos: List<Pair<String, Long>>): Pair<String, Long>? {
        val mejor = candidatos.minByOrNull { it.second } ?: return null
        val esSuficientementeMejor =
            mejor.second < msFavorito * MEJORA_FACTOR && (msFavorito - mejor.second) >= MEJORA_MINIMA_MS
        return if (esSuficientementeMejor) mejor else null
    }
}
