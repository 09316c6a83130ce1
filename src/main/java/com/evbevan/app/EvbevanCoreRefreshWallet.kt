/*
 * Loads and syncs the wallet while keeping an existing address, then copies the balance and
 * transactions into EvbevanCore. Any failure sets walletError, and walletSyncing is cleared either
 * way.
 */
package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

/** Load and sync the wallet, then refresh address, balance and transactions. */
suspend fun refreshWallet(mnemonic: String, testnet: Boolean) {
    try {
        WalletEngine.ensureLoaded(mnemonic, testnet)
        if (EvbevanCore.walletAddress.value == null) {
            EvbevanCore.walletAddress.value = WalletEngine.newAddress()
        }
        WalletEngine.sync(testnet)
        EvbevanCore.walletBalanceSats.value = WalletEngine.balanceSats()
        EvbevanCore.walletTxs.value = WalletEngine.transactions()
    } catch (t: Throwable) {
        EvbevanCore.walletError.value = t.message ?: "error"
    } finally {
        // This function only clears the flag and never sets it true.
        EvbevanCore.walletSyncing.value = false
    }
}
