package com.evbevan.app.wallet

/** The coins the wallet holds, in the order they are listed: symbol, name, badge and decimals of the base unit. */
object Coins {
    data class Coin(val symbol: String, val name: String, val badge: String, val decimals: Int)

    /**
     * decimals is the number of base units per coin as a power of ten: 8 means 1 BTC = 100,000,000
     * base units.
     */
    val ALL = listOf(
        Coin("BTC", "Bitcoin", "₿", 8),
        Coin("ETH", "Ethereum", "Ξ", 18),
        Coin("POL", "Polygon", "⬡", 18),
        Coin("BNB", "BNB Chain", "◆", 18),
        Coin("AVAX", "Avalanche", "▲", 18),
        Coin("USDC", "USD Coin", "$", 6),
        Coin("USDT", "Tether", "₮", 6),
        Coin("DAI", "Dai", "◈", 18),
        Coin("SOL", "Solana", "◎", 9),
    )

    /**
     * The match is exact and case-sensitive; any symbol not in ALL gives null.
     */
    fun of(symbol: String): Coin? = ALL.firstOrNull { it.symbol == symbol }
}
