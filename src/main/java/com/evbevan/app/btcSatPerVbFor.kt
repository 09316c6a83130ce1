package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

/** Fee estimate (sat/vB) for a confirmation target in blocks. */
internal suspend fun btcSatPerVbFor(level: Int): Float? = runCatching {
    // Levels outside 0..3 are clamped, so any Int maps to 144, 36, 6 or 1 blocks.
    val target = when (level.coerceIn(0, 3)) {
        0 -> 144L   // ~24 h
        1 -> 36L    // ~6 h
        2 -> 6L     // ~1 h
        else -> 1L  // next block
    }
    // Any failure of the estimate yields null instead of throwing.
    WalletEngine.satPerVbFor(
        EvbevanCore.state.btcTestnet,
        target
    )
}.getOrNull()
