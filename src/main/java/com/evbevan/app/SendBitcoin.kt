package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

internal suspend fun EvbevanCore.sendBitcoin(
    mnemonic: String, testnet: Boolean, toAddress: String, amountSats: Long, satPerVb: Float, drainAll: Boolean
) {
    try {
        WalletEngine.ensureLoaded(mnemonic, testnet)
        // The send result is stored before syncing, so a later sync failure also sets
        // walletSendError despite the completed send.
        walletSendResult.value = WalletEngine.send(toAddress.trim(), amountSats, satPerVb, testnet, drainAll)
        // Refrescar saldo/historial tras el envío.
        WalletEngine.sync(testnet)
        walletBalanceSats.value = WalletEngine.balanceSats()
        walletTxs.value = WalletEngine.transactions()
    } catch (t: Throwable) {
        walletSendError.value = t.message ?: "error"
    } finally { walletSending.value = false }
}
