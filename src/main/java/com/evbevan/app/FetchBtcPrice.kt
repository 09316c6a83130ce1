package com.evbevan.app

import com.evbevan.app.net.RendezvousClient
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

// A map holding only the positive ones of the EUR/USD/CNY rates.
private fun positiveRates(eur: Double, usd: Double, cny: Double): Map<String, Double> =
    mapOf("EUR" to eur, "USD" to usd, "CNY" to cny).filterValues { it > 0.0 }

// Updates the BTC and altcoin rates. The rendezvous servers' price endpoint is tried first, in turn; if none gives a rate
// or only a single coin comes back, it falls back to CoinGecko.
internal suspend fun fetchBtcPrice() {
    for (b in EvbevanCore.hosts()) {
        // 0: no rate, the next server is tried; 1: a single coin, move on to CoinGecko; >1: enough.
        val ok = runCatching {
            val r = EvbevanCore.rc.btcPrice(b)
            val btc = positiveRates(r.eur, r.usd, r.cny)
            if (btc.isEmpty()) return@runCatching 0
            EvbevanCore.btcPrices.value = btc
            // Selected fiat missing from the positive rates gives 0.0 rather than keeping the old
            // value.
            EvbevanCore.btcPriceFiat.value = btc[EvbevanCore.state.btcFiat] ?: 0.0
            val coins = r.coins.mapValues { (_, f) -> positiveRates(f.eur, f.usd, f.cny) }
                .filterValues { it.isNotEmpty() }
            // The BTC rate goes into the coin table too.
            EvbevanCore.cryptoPrices.value = if (coins.containsKey("BTC")) coins else coins + ("BTC" to btc)
            // Coin count is reported as at least 1, so a response with BTC rates but no other
            // coins still counts as one coin and stops the host loop.
            maxOf(coins.size, 1)
        }.getOrElse { 0 }
        // Two or more coins ends the whole update; one coin breaks to CoinGecko, so later hosts
        // are not tried.
        if (ok > 1) return
        if (ok == 1) break
    }
    // The servers gave no sufficient rates: fetch straight from CoinGecko.
    runCatching {
        val ids = EvbevanCore.COINGECKO_IDS.joinToString(",") { it.first }
        val url = "${EvbevanCore.state.priceApi}/api/v3/simple/price?ids=$ids&vs_currencies=eur,usd,cny"
        val resp = RendezvousClient.defaultHttp().newCall(Request.Builder().url(url).get().build()).execute()
        val body = resp.use { it.body?.string().orEmpty() }
        val root = EvbevanCore.json.parseToJsonElement(body).jsonObject
        // Coins absent from the response, or with no positive rate, are dropped; a non-numeric
        // rate counts as 0.0 and is filtered out.
        val prices = EvbevanCore.COINGECKO_IDS.mapNotNull { (gid, sym) ->
            val obj = root[gid]?.jsonObject ?: return@mapNotNull null
            val fiat = listOf("EUR", "USD", "CNY").associateWith { f ->
                runCatching { obj[f.lowercase()]?.jsonPrimitive?.double ?: 0.0 }.getOrDefault(0.0)
            }.filterValues { it > 0.0 }
            if (fiat.isEmpty()) null else sym to fiat
        }.toMap()
        // An empty result leaves the previous coin table in place.
        if (prices.isNotEmpty()) EvbevanCore.cryptoPrices.value = prices
        val btc = prices["BTC"].orEmpty()
        // Without BTC rates the fiat price keeps its value, as btcPrices does.
        if (btc.isNotEmpty()) {
            EvbevanCore.btcPrices.value = btc
            EvbevanCore.btcPriceFiat.value = btc[EvbevanCore.state.btcFiat] ?: 0.0
        }
    }
}
