/*
 * Fetches one coin's transaction history, through the Solana lookup for SOL and the EVM lookup for
 * anything else, and stores it in cryptoTxs keyed by symbol.
 */
package com.evbevan.app

import com.evbevan.app.wallet.CoinHistory
import com.evbevan.app.wallet.EthEngine
import com.evbevan.app.wallet.SolEngine

internal suspend fun EvbevanCore.refreshCoinHistory(symbol: String, mnemonic: String) {
    try {
        val list = if (symbol == "SOL") {
            // A known address is used first; otherwise one is derived from the mnemonic, and a
            // derivation error gives null.
            val address = solAddress.value ?: runCatching { SolEngine.addressFor(mnemonic) }.getOrNull()
            if (address == null) null
            else CoinHistory.solana(address)
        } else {
            val address = ethAddress.value ?: runCatching { EthEngine.addressFor(mnemonic) }.getOrNull()
            val token = EthEngine.tokenBySymbol(symbol)
            // Symbols with no chain of their own use the ETH chain.
            val chain = EthEngine.chainBySymbol(symbol)
                ?: EthEngine.chainBySymbol("ETH")!!
            if (address == null) null
            else CoinHistory.evm(chain, address, token)
        }
        if (list == null) cryptoTxFailed.value += symbol
        else { cryptoTxFailed.value -= symbol; cryptoTxs.value = cryptoTxs.value + (symbol to list) }
    } catch (t: Throwable) {
        cryptoTxFailed.value += symbol
    } finally {
        // Clears the loading mark on success, a missing address or an exception alike.
        cryptoTxLoading.value -= symbol
    }
}
