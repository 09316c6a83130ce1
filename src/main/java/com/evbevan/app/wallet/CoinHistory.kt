/*
 * Fetches a wallet address's recent activity from remote JSON services and turns it into CoinTx
 * entries with a signed net amount. For EVM chains, evm tries ankrEvm through each node proxy in
 * turn, then falls back to explorerEvm over the bases from explorersFor; both parse replies with
 * evmTxsFrom. For Solana, solana lists recent signatures, then solNet fetches each transaction and
 * subtracts the address's pre-balance from its post-balance. The HTTP helpers turn non-2xx replies
 * and exceptions into null, and the JSON is scanned with objectsOf, str and num rather than a
 * parser.
 */
package com.evbevan.app.wallet

import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Transaction history for a wallet address, read from public indexers: ankr multichain RPC and
 * Etherscan-style explorers for EVM chains, Solana RPC for Solana.
 */
object CoinHistory {
    /**
     * Used as the page size sent to ankr, as the explorer offset, and as the cap on entries kept
     * by evmTxsFrom.
     */
    const val MAX = 20
    /**
     * Each signature costs one more getTransaction call in solNet, so this bounds the calls made
     * by one solana lookup.
     */
    private const val SOL_MAX = 10

    private const val UA =
        "Mozilla/5.0 (Linux; Android 14; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36"

    /**
     * Counted in characters read, not bytes, and checked only before each read, so the text can
     * exceed this by up to one 8192-char buffer.
     */
    private const val MAX_BYTES = 1_048_576

    private fun read(conn: HttpURLConnection): String? {
        val code = conn.responseCode
        // Non-2xx replies return null without reading the body, so callers move on to their next
        // source.
        if (code !in 200..299) return null
        val sb = StringBuilder()
        val buf = CharArray(8192)
        conn.inputStream.bufferedReader().use { r ->
            while (sb.length < MAX_BYTES) {
                // A truncated reply is still returned; objectsOf keeps only the objects that
                // closed before the cut.
                val n = r.read(buf); if (n < 0) break
                sb.append(buf, 0, n)
            }
        }
        return sb.toString()
    }

    private fun httpGet(url: String): String? {
        val conn = URL(url).openConnection() as HttpURLConnection
        return try {
            conn.run {
                connectTimeout = 8000; readTimeout = 12000
                setRequestProperty("User-Agent", UA)
                read(this)
            }
        } catch (e: Exception) { null } finally { conn.disconnect() }
    }

    private fun httpPostJson(url: String, body: String): String? {
        val conn = URL(url).openConnection() as HttpURLConnection
        return try {
            conn.run {
                requestMethod = "POST"; connectTimeout = 8000; readTimeout = 15000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("User-Agent", UA)
                // The body is written before read, because asking for responseCode sends the
                // request.
                outputStream.use { it.write(body.toByteArray()) }
                read(this)
            }
        } catch (e: Exception) { null } finally { conn.disconnect() }
    }

    // --- minimal extractors ---

    /** Top-level objects inside the JSON array that follows `"key":` (string-aware brace matching). */
    internal fun objectsOf(json: String, key: String): List<String> {
        // Takes the first occurrence of the quoted key anywhere in the text and then the next '[',
        // even if that key is nested.
        val k = json.indexOf("\"$key\""); if (k < 0) return emptyList()
        val lb = json.indexOf('[', k); if (lb < 0) return emptyList()
        val out = ArrayList<String>()
        var depth = 0; var start = -1; var inStr = false; var esc = false
        for (i in (lb + 1) until json.length) {
            val c = json[i]
            // The escape and in-string flags stop braces and brackets inside string values from
            // changing depth.
            if (esc) { esc = false; continue }
            if (inStr) { if (c == '\\') esc = true else if (c == '"') inStr = false; continue }
            when (c) {
                '"' -> inStr = true
                '{' -> { if (depth == 0) start = i; depth++ }
                '}' -> { depth--; if (depth == 0 && start >= 0) { out.add(json.substring(start, i + 1)); start = -1; if (out.size >= 80) return out } }
                ']' -> if (depth == 0) return out
            }
        }
        return out
    }

    /**
     * Matches only string values with no escaped quotes; the key goes into the pattern as is.
     */
    private fun str(obj: String, key: String): String? =
        Regex("\"$key\"\\s*:\\s*\"([^\"]*)\"").find(obj)?.groupValues?.get(1)

    /**
     * A quoted value is tried first and a bare integer second, so "0x1a" gives 26, "42" and 42
     * give 42, and "0x" alone gives zero. Unparsable text gives null.
     */
    private fun num(obj: String, key: String): BigInteger? {
        val raw = str(obj, key)
            ?: Regex("\"$key\"\\s*:\\s*(-?\\d+)").find(obj)?.groupValues?.get(1) ?: return null
        return runCatching {
            if (raw.startsWith("0x") || raw.startsWith("0X"))
                if (raw.length == 2) BigInteger.ZERO else BigInteger(raw.substring(2), 16)
            else BigInteger(raw)
        }.getOrNull()
    }

    /**
     * Case-insensitive, so mixed-case EVM addresses still match.
     */
    private fun eq(a: String?, b: String) = a != null && a.equals(b, true)

    // --- EVM ---

    /** Public explorer APIs per EVM chain, tried in order. */
    private fun explorersFor(chainId: Long): List<String> = if (!EthEngine.publicRpcs)
        /**
         * With proxies, a trailing slash is trimmed before /explorer/<chainId>/api is appended.
         * Unknown chain ids yield no explorers.
         */
        EthEngine.nodeProxyBases.map { "${it.trimEnd('/')}/explorer/$chainId/api" } else when (chainId) {
        1L -> listOf(
            "https://eth.blockscout.com/api",
            "https://api.routescan.io/v2/network/mainnet/evm/1/etherscan/api",
        )
        137L -> listOf(
            "https://polygon.blockscout.com/api",
        )
        43114L -> listOf(
            "https://api.routescan.io/v2/network/mainnet/evm/43114/etherscan/api",
        )
        else -> emptyList()
    }

    /**
     * EVM history. The native coin is first looked up through ankr `ankr_getTransactionsByAddress`,
     * falling back to the Etherscan-style explorers; ERC-20 tokens use the explorers' `tokentx`.
     * Returns null when no source answered.
     */
    fun evm(chain: EthEngine.Chain, address: String, token: EthEngine.Erc20? = null): List<CoinTx>? {
        // Only the native coin uses ankr. Any non-null ankr result, even an empty list, is
        // returned without asking the explorers.
        if (token == null) {
            ankrEvm(chain, address)?.let { return it }
        }
        return explorerEvm(chain, address, token)
    }

    private fun ankrEvm(chain: EthEngine.Chain, address: String): List<CoinTx>? {
        val body =
            """{"jsonrpc":"2.0","id":1,"method":"ankr_getTransactionsByAddress","params":{"blockchain":["${chain.ankrName}"],"address":["$address"],"pageSize":$MAX,"descOrder":true}}"""
        for (base in EthEngine.nodeProxyBases) {
            val j = httpPostJson("${base.trimEnd('/')}/rpc/multichain", body) ?: continue
            // The first proxy whose reply mentions "transactions" is used. The ankr time field is
            // "timestamp"; the explorers use "timeStamp".
            if (j.contains("\"transactions\"")) return evmTxsFrom(j, "transactions", address, "timestamp")
        }
        return null
    }

    private fun explorerEvm(chain: EthEngine.Chain, address: String, token: EthEngine.Erc20?): List<CoinTx>? {
        // Token history is always looked up on chain 1.
        val cid = if (token != null) 1L else chain.chainId
        val urls = explorersFor(cid)
        val mode = if (token != null) "&action=tokentx&contractaddress=${token.address}" else "&action=txlist"
        for (base in urls) {
            val url = "$base?module=account$mode&address=$address&sort=desc&page=1&offset=$MAX"
            val j = httpGet(url)
            // The first reply that mentions "result" is parsed and returned, even if it yields no
            // entries.
            if (j != null && j.contains("\"result\"")) return evmTxsFrom(j, "result", address, "timeStamp")
        }
        return null
    }

    /**
     * Skips entries with zero value, failed ones (`isError` = 1), self-sends (from == to == address)
     * and entries not involving the address.
     */
    internal fun evmTxsFrom(json: String, arrayKey: String, address: String, timeKey: String): List<CoinTx> {
        val out = ArrayList<CoinTx>()
        for (obj in objectsOf(json, arrayKey)) {
            val hash = str(obj, "hash") ?: continue
            val valueRaw = num(obj, "value") ?: continue
            if (valueRaw.signum() == 0) continue                          // zero-value transfer
            if (str(obj, "isError") == "1") continue                      // failed tx
            val to = str(obj, "to"); val from = str(obj, "from")
            if (eq(to, address) && eq(from, address)) continue            // self-send
            // A value of 0x10 to the address gives +16; the same value sent from it gives -16.
            val net = when {
                eq(to, address) -> valueRaw                              // received (+)
                eq(from, address) -> valueRaw.negate()                   // sent (−)
                else -> continue
            }
            // Missing or unparsable times become null; num accepts hex or decimal.
            val ts = num(obj, timeKey)?.toLong()
            out.add(CoinTx(hash, net, ts))
            if (out.size >= MAX) break
        }
        return out
    }

    // --- Solana ---

    fun solana(address: String): List<CoinTx>? {
        // Null here means the signature listing failed, which callers can tell apart from an empty
        // history.
        val sigs = SolEngine.rpcCall("getSignaturesForAddress", "[\"$address\",{\"limit\":$SOL_MAX}]") ?: return null
        val out = ArrayList<CoinTx>()
        for (obj in objectsOf(sigs, "result")) {
            val sig = str(obj, "signature") ?: continue
            val bt = num(obj, "blockTime")?.toLong()
            // An "err" followed by an object or a string marks a failed transaction; "err":null
            // does not match.
            if (Regex("\"err\"\\s*:\\s*(?!null)[\\{\"]").containsMatchIn(obj)) continue   // failed tx
            val net = solNet(sig, address)
            // A failed solNet lookup is skipped along with zero-change entries.
            if (net == null || net.signum() == 0) continue                  // zero-value transfer
            out.add(CoinTx(sig, net, bt))
        }
        return out
    }

    /** This address's net SOL balance change in `sig` (post − pre, lamports), from getTransaction. */
    private fun solNet(sig: String, address: String): BigInteger? {
        val tx = SolEngine.rpcCall("getTransaction", "[\"$sig\",{\"encoding\":\"json\",\"maxSupportedTransactionVersion\":0}]") ?: return null
        // The non-greedy match takes the first accountKeys array. Keys are then picked out as
        // quoted 32–44 character base58 strings.
        val ka = Regex("\"accountKeys\"\\s*:\\s*\\[(.*?)\\]", RegexOption.DOT_MATCHES_ALL).find(tx) ?: return null
        val keys = Regex("\"([1-9A-HJ-NP-Za-km-z]{32,44})\"").findAll(ka.groupValues[1]).map { it.groupValues[1] }.toList()
        // The key's position is the index into preBalances and postBalances.
        val idx = keys.indexOf(address); if (idx < 0) return null
        val pre = balancesOf(tx, "preBalances") ?: return null
        val post = balancesOf(tx, "postBalances") ?: return null
        if (idx !in pre.indices || idx !in post.indices) return null
        // With pre 5000 and post 3000 the result is -2000 lamports, which includes any fee paid by
        // this account.
        return post[idx].subtract(pre[idx])
    }

    private fun balancesOf(json: String, key: String): List<BigInteger>? {
        // Only digits, commas and whitespace may sit between the brackets; otherwise the result is
        // null.
        val m = Regex("\"$key\"\\s*:\\s*\\[([0-9,\\s]*)\\]").find(json) ?: return null
        return m.groupValues[1].split(',').mapNotNull { it.trim().takeIf { s -> s.isNotEmpty() }?.toBigIntegerOrNull() }
    }
}
