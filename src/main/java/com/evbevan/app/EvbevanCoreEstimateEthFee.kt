package com.evbevan.app

import com.evbevan.app.wallet.EthEngine
import java.math.BigInteger
import kotlinx.coroutines.CancellationException

/** Estimate of the fee of an ETH send at level [level] (via [EthEngine.feeFor] on
 *  the current gas from [EvbevanCore.currentGas]). `null` when there is no current gas or it fails. */
internal suspend fun estimateEthFee(asset: String, level: Int): BigInteger? {
    // An asset with no chain of its own is priced on the ETH chain, so ETH must always resolve
    // here.
    val ch = EthEngine.chainBySymbol(asset) ?: EthEngine.chainBySymbol("ETH")!!
    val isToken = EthEngine.chainBySymbol(asset) == null
    // 21,000 is the fixed gas of a plain Ethereum value transfer.
    val gasLimit = if (isToken) 100_000L else 21_000L // asset without a chain of its own: higher gas limit
    return try {
        // With no current gas, return null before feeFor is called.
        val gas = EvbevanCore.currentGas(ch) ?: return null
        // The fee is the second component of feeFor's result times the gas limit, e.g. 21,000 × 3
        // = 63,000.
        EthEngine.feeFor(EvbevanCore.ethFeeLevel(level), gas.base, gas.priorityFee).component2()
            .multiply(BigInteger.valueOf(gasLimit))
    } catch (e: CancellationException) {
        // Rethrow cancellation so the coroutine still stops; otherwise the Throwable catch below
        // would swallow it and return null.
        throw e
    } catch (_: Throwable) {
        // Every other failure becomes null.
        null
    }
}
