/*
 * Publishes a new wallet address to walletAddress; if anything throws, the previous value stays.
 */
package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

suspend fun EvbevanCore.loadFreshWalletAddress(mnemonic: String?, testnet: Boolean) {
    try {
        WalletEngine.ensureLoaded(mnemonic, testnet)
        walletAddress.value = WalletEngine.newAddress()
    } catch (_: Throwable) {}
}
