/*
 * Reads the current base fee in wei from the given RPC endpoints.
 */
package com.evbevan.app

import com.evbevan.app.wallet.EthEngine

import java.math.BigInteger

suspend fun EvbevanCore.gasBaseFee(eth: EthEngine, rpcs: List<String>): BigInteger? = eth.baseFeeWei(rpcs)
