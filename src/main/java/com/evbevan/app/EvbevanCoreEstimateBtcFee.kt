/*
 * Fetches a sat/vB fee estimate and publishes it; on failure, the previous value stays.
 */
package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

internal suspend fun EvbevanCore.estimateBtcFee(testnet: Boolean) {
    runCatching { WalletEngine.estimateSatPerVb(testnet) }.onSuccess { walletFeeSatPerVb.value = it }
}
