package com.evbevan.app.wallet

import java.math.BigInteger

/**
 * One wallet history entry. `net` is in base units, positive (+) when received and
 * negative (−) when sent by the account (see [CoinHistory]).
 */
data class CoinTx(val hash: String, val net: BigInteger, val timestamp: Long?, val confirmed: Boolean = true)
