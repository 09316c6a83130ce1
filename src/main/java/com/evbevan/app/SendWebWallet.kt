/*
 * Builds a snapshot of each coin in Coins.ALL, with its raw balance as a string, its fiat value
 * and its receive address, and sends it to a web session as one JSON-encoded ephemeral
 * "web_wallet" message. BTC reads its balance from sats, SOL from its own balance, coins that
 * EthEngine.tokenBySymbol knows from the token map, and the rest from the native map.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebSession
import com.evbevan.app.model.WebWalletCoin
import com.evbevan.app.model.WebWalletData
import com.evbevan.app.wallet.Coins
import com.evbevan.app.wallet.EthEngine
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString

/** Waits up to 25 s for the portfolio sync, then sends the balances and fiat
 * values of all coins ephemerally to the web session. */
suspend fun sendWebWallet(session: WebSession) {
    EvbevanCore.refreshPortfolio()
    var waited = 0
    // Polls every 500 ms, 50 times at most, and then sends whatever balances are present, even if
    // syncing is still running.
    while (EvbevanCore.portfolioSyncing.value && waited < 25_000) {
        delay(500); waited += 500
    }
    val fiat = EvbevanCore.state.btcFiat
    val prices = EvbevanCore.cryptoPrices.value
    val coins = Coins.ALL.map { c ->
        val bal = when {
            // A null sats value becomes 0, so BTC always reports a balance, while other coins may
            // report null.
            c.symbol == "BTC" -> BigInteger.valueOf(
                EvbevanCore.walletBalanceSats.value ?: 0)
            c.symbol == "SOL" -> EvbevanCore.solBalance.value
            EthEngine.tokenBySymbol(c.symbol) != null ->
                EvbevanCore.ethTokenBalances.value[c.symbol]
            else -> EvbevanCore.ethNativeBalances.value[c.symbol]
        }
        val px = prices[c.symbol]?.get(fiat)
        val fiatVal = if (bal != null && px != null && px > 0)
            // Example: 150000000 sats with 8 decimals is 1.5, and at a price of 60000 that gives
            // 90000.0. A missing or non-positive price leaves fiat null.
            BigDecimal(bal).movePointLeft(c.decimals).multiply(BigDecimal(px)).toDouble() else null
        WebWalletCoin(c.symbol, c.name, c.badge, c.decimals,
            bal?.toString(),
            fiatVal,
            when {
                // Only BTC and SOL have their own addresses, and every other coin shares
                // ethAddress.
                c.symbol == "BTC" -> EvbevanCore.walletAddress.value
                c.symbol == "SOL" -> EvbevanCore.solAddress.value
                else -> EvbevanCore.ethAddress.value
            })
    }
    val total = coins.sumOf { it.fiat ?: 0.0 }
    // This is true when some coin holds a non-zero balance but has no fiat value, so the total
    // leaves that coin out.
    val anyPending = coins.any { (it.balance?.toBigIntegerOrNull()?.signum() ?: 0) > 0
            && it.fiat == null }
    runCatching {
        EvbevanCore.sendEphemeral(session.peerId, session.x25519Pub, MessagePayload(
            type = "web_wallet",
            webData = EvbevanCore.json.encodeToString(WebWalletData(
                fiat, total, anyPending, coins, System.currentTimeMillis()))))
    }
}
