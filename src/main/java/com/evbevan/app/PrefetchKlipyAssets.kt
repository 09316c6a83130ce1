package com.evbevan.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withPermit

/**
 * Prefetches KLIPY assets into the `klipyAssetCache` cache.
 *
 * - parallelism is limited by the `klipyPrefetchGate` semaphore;
 * - a URL already in `klipyAssetCache` or being fetched right now
 *   (`klipyInFlight`) is not requested again;
 * - only assets of at most 4 MB go into the cache.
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
