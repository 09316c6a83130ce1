package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

internal suspend fun EvbevanCore.sendBitcoin(
    mnemonic: String, testnet: Boolean, toAddress: String, amountSats: Long, satPerVb: Float, drainAll: Boolean
) {
    try {
        WalletEngine.ensureLoaded(mnemonic, testnet)
        walletSendResult.value = WalletEngine.send(toAddress.trim(), amountSats, satPerVb, testnet, drainAll)
        // Refresh balance/history after the send. The transaction is out by now, so a failed sync
        // is no send error; the next refresh catches up.
        runCatching {
            WalletEngine.sync(testnet)
            walletBalanceSats.value = WalletEngine.balanceSats()
            walletTxs.value = WalletEngine.transactions()
        }
    } catch (t: Throwable) {
        walletSendError.value = t.message ?: "error"
    } finally { walletSending.value = false }
}
