/*
 * Returns a new wallet address, or null if loading or deriving it throws.
 */
package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

suspend fun EvbevanCore.freshWalletAddressNow(mnemonic: String?, testnet: Boolean): String? = try {
    WalletEngine.ensureLoaded(mnemonic, testnet)
    WalletEngine.newAddress()
} catch (_: Throwable) { null }
