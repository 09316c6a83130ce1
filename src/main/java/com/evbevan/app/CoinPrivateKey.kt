package com.evbevan.app

import com.evbevan.app.wallet.EthEngine
import com.evbevan.app.wallet.SolEngine

/** The exportable private key of a native asset (SOL/ETH) or an EVM token. */
suspend fun coinPrivateKey(symbol: String, mnemonic: String): String? = runCatching {
    when {
        // A key is exported only after the engine's self-test passes; otherwise null is returned.
        symbol == "SOL" -> if (SolEngine.selfTest()) SolEngine.privateKeyBase58(mnemonic) else null
        EthEngine.chainBySymbol(symbol) != null || EthEngine.tokenBySymbol(symbol) != null ->
            if (EthEngine.selfTest()) EthEngine.privateKeyHex(mnemonic) else null
        else -> null
    }
}.getOrNull()
