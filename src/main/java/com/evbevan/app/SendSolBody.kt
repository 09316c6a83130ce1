/*
 * Sends a SOL transfer after a chain of checks, each of which stops early by writing a short code
 * to solSendError. On success it stores the signature in solSendResult and refreshes solBalance.
 * The finally block clears solSending on every exit path.
 */
package com.evbevan.app

import com.evbevan.app.wallet.SolEngine

import java.math.BigInteger

suspend fun EvbevanCore.sendSolBody(toAddress: String, amountStr: String, mnemonic: String) {
    try {
        if (!SolEngine.selfTest()) { solSendError.value = "sol-selftest"; return }
        val to = toAddress.trim()
        if (!SolEngine.isValidAddress(to)) { solSendError.value = "sol-bad-addr"; return }
        val lamports = SolEngine.solToLamports(amountStr)
        if (lamports == null) { solSendError.value = "sol-bad-amount"; return }
        val bal = solBalance.value
        // A known balance must cover the amount plus 5000 lamports, so sending 1000000 needs at
        // least 1005000. A null balance skips this check.
        if (bal != null && bal < BigInteger.valueOf(5000L + lamports)) {
            solSendError.value = "sol-funds"; return
        }
        val blockhashB58 = SolEngine.latestBlockhash()
        if (blockhashB58 == null) { solSendError.value = "sol-rpc"; return }
        val wire = SolEngine.buildTransfer(mnemonic, to, lamports, blockhashB58)
        when (val r = SolEngine.sendTx(wire)) {
            is SolEngine.SendResult.Ok -> {
                solSendResult.value = r.signature
                // If the refresh returns null, the previous balance is kept.
                solBalance.value = SolEngine.balanceLamports(solAddress.value ?: "") ?: solBalance.value
            }
            is SolEngine.SendResult.Err -> solSendError.value = r.message
        }
    } catch (e: Throwable) {
        solSendError.value = e.message ?: "error"
    } finally {
        solSending.value = false
    }
}
