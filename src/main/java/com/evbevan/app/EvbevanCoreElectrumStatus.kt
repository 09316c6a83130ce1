/*
 * Probes the current or first Electrum server for the configured network, returning its status or
 * null.
 */
package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

internal suspend fun EvbevanCore.electrumStatus(): WalletEngine.ServerStatus? {
    val server = WalletEngine.currentOrFirstServer(state.btcTestnet)
    return WalletEngine.probeServer(server)
}
