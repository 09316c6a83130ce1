package com.evbevan.app

import kotlinx.coroutines.delay

// Periodic background cycle: announce, pull inboxes, flush the outbox, back up and do housekeeping.
internal suspend fun startRetryLoop(): Unit = with(EvbevanCore) {
    while (true) {
        delay(20_000L)
        // Nothing else runs on this tick while a migration blocks or no identity exists.
        if (migrationBlocked()) continue
        val id = state.identity ?: continue
        for (h in hosts()) { announceTo(h, id); runCatching { fetchInbox(h, id) } }
        if(state.outbox.isNotEmpty()) runCatching { flushOutbox() }
        // Auto-backup runs on this tick.
        runCatching { runAutoBackup() }
        val nowMs = System.currentTimeMillis()
        // Profile requests run at most every 15 minutes (900,000 ms); the timestamp is set before
        // the request, so a failure waits a full interval.
        if (nowMs - lastProfileReq > 900_000L) {
            lastProfileReq = nowMs
            requestProfiles(state.contacts)
        }
        // Re-register our push wake at the nodes every 12 hours.
        if (state.upEndpoint != null && nowMs - lastPushNodeReg > 43_200_000L) {
            registerPushAtNodes()
        }
        // Refresh the ICE cache every 30 minutes.
        if (nowMs - iceCacheAt > 1_800_000L) refreshIceCache()
        // Drain the promo claim queue and refresh status every 10 minutes, only when a BTC
        // mnemonic is set.
        if (PROMO_ENABLED) {
            val m = state.btcMnemonic
            if (m != null && nowMs - lastPromoTick > 600_000L) {
                lastPromoTick = nowMs
                flushPromoClaims(id)
                runCatching { refreshPromoStatus() }
            }
        }
        // Expiry purges run on every tick, even when the profile, push and promo branches are
        // skipped.
        purgeExpiredStories()
        purgeExpiredMessages()
    }
}
