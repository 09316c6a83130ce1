/*
 * Sends either a native chain coin or an ERC-20 token from the wallet tied to a mnemonic, and
 * reports the outcome through EvbevanCore's value holders rather than a return value. Control runs
 * through a nested chain of guards: engine self-test, recipient checksum, asset resolution, nonce
 * and base fee from the chain's RPCs, fee choice, amount parsing and local balance checks. The
 * first failing guard writes a short code to ethSendError and nothing further runs. On success the
 * tx hash lands in ethSendResult and the asset is refreshed, and ethSending is cleared on every
 * exit.
 */
package com.evbevan.app

import com.evbevan.app.wallet.EthEngine

import java.math.BigInteger

// sendEthAsset(to, amountStr, feeLevel): local pre-checks (address checksum,
// sufficient balance, gas in ETH). Builds and signs the tx via EthEngine and
// sends it; an error is a CLEAN error, with no automatic retry/replace.
val sendEthAsset: suspend (to: String, mnemonic: String, assetSymbol: String, feeLevel: EthEngine.FeeLevel, amountStr: String) -> Unit =
    { to, mnemonic, assetSymbol, feeLevel, amountStr ->
        try {
            // A failed self-test stops the send before any address, key or RPC call is made.
            if (!EthEngine.selfTest()) {
                EvbevanCore.ethSendError.value = "eth-selftest"
            } else {
                // Trimming lets a pasted address with stray spaces pass the checksum test, and the
                // trimmed form is what later goes into the tx or the transfer data.
                val toNorm = to.trim()
                if (!EthEngine.isChecksumValid(toNorm)) {
                    EvbevanCore.ethSendError.value = "eth-bad-addr"
                } else {
                    // The cached address is used when present; only a null ethAddress makes it
                    // derive the address from the mnemonic.
                    val fromAddr = EvbevanCore.ethAddress.value ?: EthEngine.addressFor(mnemonic)
                    val nativeChain = EthEngine.chainBySymbol(assetSymbol)
                    // a native chain's symbol takes precedence over a token of the same name
                    val token = if (nativeChain == null) EthEngine.tokenBySymbol(assetSymbol) else null
                    // Token sends fall back to the chain whose symbol is "ETH", so their nonce,
                    // fees and broadcast all use that chain's RPCs.
                    val chain = nativeChain ?: EthEngine.chainBySymbol("ETH")!!
                    val ethRpcs = EthEngine.rpcsFor(chain)
                    // The nonce is read once and reused for signing; a null result is reported as
                    // eth-rpc and nothing is signed.
                    val nonce = EthEngine.nonceOf(fromAddr, ethRpcs)
                    if (nonce == null) {
                        EvbevanCore.ethSendError.value = "eth-rpc"
                    } else {
                        val baseFee = EthEngine.baseFeeWei(ethRpcs)
                        if (baseFee == null) {
                            EvbevanCore.ethSendError.value = "eth-rpc"
                        } else {
                            // The chain's minPriorityWei is passed into the priority fee lookup,
                            // and the returned maxFee is used both for signing and for the local
                            // gas reserve checks below.
                            val (priorityFee, maxFee) = EthEngine.feeFor(
                                feeLevel,
                                baseFee,
                                EthEngine.priorityFeeWei(ethRpcs, chain.minPriorityWei),
                            )
                            if (nativeChain == null) {
                                // ERC-20
                                if (token == null) {
                                    EvbevanCore.ethSendError.value = "eth-rpc"
                                } else {
                                    // A null result means the amount string could not be converted
                                    // at the token's decimals, reported as eth-bad-amount.
                                    val amtUnits = EthEngine.toUnits(amountStr, token.decimals)
                                    if (amtUnits == null) {
                                        EvbevanCore.ethSendError.value = "eth-bad-amount"
                                    } else {
                                        val tokenBalance = EvbevanCore.ethTokenBalances.value[assetSymbol]
                                        // A missing cached token balance skips this check instead
                                        // of blocking the send; only a known balance below the
                                        // amount rejects it.
                                        if (tokenBalance != null && tokenBalance < amtUnits) {
                                            EvbevanCore.ethSendError.value = "eth-funds"
                                        } else {
                                            // pre-check gas in native ETH
                                            val gasNeeded = maxFee * BigInteger.valueOf(100_000L)
                                            // Gas is reserved as maxFee times the fixed 100,000
                                            // limit, e.g. a 30 gwei maxFee needs 0.003 ETH,
                                            // checked against the "ETH" entry; an absent balance
                                            // again lets the send through.
                                            val ethBalance = EvbevanCore.ethNativeBalances.value["ETH"]
                                            if (ethBalance != null && ethBalance < gasNeeded) {
                                                EvbevanCore.ethSendError.value = "eth-gas-funds"
                                            } else {
                                                val data = EthEngine.erc20TransferData(toNorm, amtUnits)
                                                // The tx goes to the token contract with zero value;
                                                // recipient and amount travel only in data, and the
                                                // 100,000 gas limit matches the reserve checked
                                                // above.
                                                val raw = EthEngine.buildSignedTx(
                                                    EthEngine.privFor(mnemonic),
                                                    nonce,
                                                    priorityFee,
                                                    maxFee,
                                                    100_000L,
                                                    token.address,
                                                    BigInteger.ZERO,
                                                    chain.chainId,
                                                    data,
                                                )
                                                // Only Ok records the hash and refreshes this asset;
                                                // Err copies the engine's message into ethSendError.
                                                when (val r = EthEngine.sendRawTx(raw, ethRpcs)) {
                                                    is EthEngine.SendResult.Ok -> {
                                                        EvbevanCore.ethSendResult.value = r.txHash
                                                        EvbevanCore.refreshEth(assetSymbol)
                                                    }
                                                    is EthEngine.SendResult.Err ->
                                                        EvbevanCore.ethSendError.value = r.message
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // native
                                val amountWei = EthEngine.ethToWei(amountStr)
                                if (amountWei == null) {
                                    EvbevanCore.ethSendError.value = "eth-bad-amount"
                                } else {
                                    // pre-check funds (amount + gas ≤ balance)
                                    val gasCost = maxFee * BigInteger.valueOf(21_000L)
                                    // Native sends use the fixed 21,000 gas limit, so a 0.1 ETH
                                    // amount at a 30 gwei maxFee requires 0.1 + 0.00063 ETH.
                                    val required = amountWei + gasCost
                                    // The native balance is looked up under the asset's own
                                    // symbol, unlike the token path, which reads the "ETH" entry
                                    // for gas.
                                    val balance = EvbevanCore.ethNativeBalances.value[assetSymbol]
                                    if (balance != null && balance < required) {
                                        EvbevanCore.ethSendError.value = "eth-funds"
                                    } else {
                                        // Here the recipient is toNorm itself, carrying amountWei
                                        // as value and no data argument.
                                        val raw = EthEngine.buildSignedTx(
                                            EthEngine.privFor(mnemonic),
                                            nonce,
                                            priorityFee,
                                            maxFee,
                                            21_000L,
                                            toNorm,
                                            amountWei,
                                            chain.chainId,
                                        )
                                        when (val r = EthEngine.sendRawTx(raw, ethRpcs)) {
                                            is EthEngine.SendResult.Ok -> {
                                                EvbevanCore.ethSendResult.value = r.txHash
                                                EvbevanCore.refreshEth(assetSymbol)
                                            }
                                            is EthEngine.SendResult.Err ->
                                                EvbevanCore.ethSendError.value = r.message
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Any throw from parsing, RPC, signing or the forced "ETH" chain lookup ends here, and
            // a throw without a message still leaves a non-null code.
            EvbevanCore.ethSendError.value = t.message ?: "error"
        } finally {
            // Clearing in finally drops the sending flag on every path, including guard failures
            // and exceptions.
            EvbevanCore.ethSending.value = false
        }
    }
