package com.evbevan.app

import com.evbevan.app.wallet.WalletEngine

/** The wallet's secret descriptor pair; null if the wallet can't be derived. */
internal fun walletSecretDescriptors(mnemonic: String, testnet: Boolean): Pair<String, String>? =
    runCatching {
        // Any exception from derivation becomes null for the caller.
        WalletEngine.secretDescriptors(mnemonic, testnet)
    }.getOrNull()
