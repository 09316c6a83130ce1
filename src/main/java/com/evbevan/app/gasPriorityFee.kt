/*
 * Gets a priority fee in wei from the RPC endpoints, passing along the chain's minPriorityWei.
 */
package com.evbevan.app

import com.evbevan.app.wallet.EthEngine

import java.math.BigInteger

suspend fun EvbevanCore.gasPriorityFee(eth: EthEngine, rpcs: List<String>, chain: EthEngine.Chain): BigInteger =
    eth.priorityFeeWei(rpcs, chain.minPriorityWei)
