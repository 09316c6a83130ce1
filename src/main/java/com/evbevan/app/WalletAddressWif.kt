package com.evbevan.app

import com.evbevan.app.wallet.Wif

/** The WIF of receive index 0 for [mnemonic]; null if derivation fails. */
internal fun walletAddressWif(mnemonic: String, testnet: Boolean): String? =
    runCatching { Wif.receiveWif(mnemonic, 0L, testnet) }.getOrNull()
