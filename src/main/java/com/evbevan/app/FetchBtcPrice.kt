package com.evbevan.app

import com.evbevan.app.net.RendezvousClient
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

// EUR/USD/CNY kurlarından yalnızca pozitif olanları tutan harita.
private fun positiveRates(eur: Double, usd: Double, cny: Double): Map<String, Double> =
    mapOf("EUR" to eur, "USD" to usd, "CNY" to cny).filterValues { it > 0.0 }

// BTC ve altcoin kurlarını günceller. Önce randevu sunucularının fiyat uç noktası sırayla denenir; hiçbirinden kur
// alınamazsa ya da yalnızca tek coin gelirse CoinGecko'ya düşülür.
internal suspend fun fetchBtcPrice() {
    for (b in EvbevanCore.hosts()) {
        // 0: kur yok, sonraki sunucu denenir; 1: tek coin, CoinGecko'ya geçilir; >1: yeterli.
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
            // BTC kuru coin tablosunda da bulunsun.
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
    // Sunuculardan yeterli kur alınamadı: doğrudan CoinGecko'dan çek.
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
