package com.evbevan.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withPermit

/**
 * Предзагрузка KLIPY-ассетов в кэш `klipyAssetCache`.
 *
 * - параллельность ограничена семафором `klipyPrefetchGate`;
 * - URL, уже лежащий в `klipyAssetCache` или загружаемый сейчас
 *   (`klipyInFlight`), повторно не запрашивается;
 * - в кэш попадают только ассеты не больше 4 МБ.
 */
fun prefetchKlipyAssets(scope: CoroutineScope, urls: List<String>) {
    scope.launch {
        for (url in urls) {
            if (!isActive) return@launch
            launch {
                EvbevanCore.klipyPrefetchGate.withPermit {
                    if (!isActive) return@withPermit
                    if (EvbevanCore.klipyAssetCache.containsKey(url)) return@withPermit
                    // The add result is the real guard against two workers fetching one URL; the
                    // cache check above can race.
                    if (!EvbevanCore.klipyInFlight.add(url)) return@withPermit
                    try {
                        val bytes = runCatching { EvbevanCore.fetchKlipyBytes(url) }.getOrNull()
                        // A null result or more than 4194304 bytes is not cached but may be
                        // fetched again later.
                        if (bytes != null && bytes.size <= 4 * 1024 * 1024) EvbevanCore.cacheKlipyAsset(url, bytes)
                    } finally {
                        // Released in finally so a failed or cancelled fetch lets a later call
                        // retry the URL.
                        EvbevanCore.klipyInFlight.remove(url)
                    }
                }
            }
        }
    }
}
