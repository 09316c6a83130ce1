package com.evbevan.app

import com.evbevan.app.wallet.Wif

/** The account-level zprv for [mnemonic]; null if derivation fails. */
internal fun walletAccountZprv(mnemonic: String, testnet: Boolean): String? =
    runCatching { Wif.accountZprv(mnemonic, testnet) }.getOrNull()
