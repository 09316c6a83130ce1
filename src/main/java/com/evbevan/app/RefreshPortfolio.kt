package com.evbevan.app

import com.evbevan.app.wallet.EthEngine

internal suspend fun EvbevanCore.refreshPortfolio() {
    try {
        com.evbevan.app.fetchBtcPrice()
        refreshWallet()
        // Chains refresh before tokens, all in one withEthSync block; tokens pass false.
        withEthSync { for (c in EthEngine.CHAINS) doRefreshEth(c.symbol); for (t in EthEngine.TOKENS) doRefreshEth(t.symbol, false) }
        solSyncing.value = true
        // The finally clears solSyncing even if the SOL refresh throws.
        try { doRefreshSol() } finally { solSyncing.value = false }
    } catch (t: Throwable) {
        // Sync failures are ignored; the flag below is cleared either way.
    } finally {
        // Cleared even when an earlier step throws.
        portfolioSyncing.value = false
    }
}
