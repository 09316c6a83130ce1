/**
 * Stand-in for the Electrum servers the Bitcoin wallet talks to (they can't be had here): a TCP
 * server on 127.0.0.1 speaking the JSON-lines calls that WalletEngine makes. It answers from the
 * coins a test or the start command gives it ([fund]), keeps the unspent outputs that a broadcast
 * spends and creates, and records each broadcast raw transaction under its real txid. It signs and
 * checks nothing.
 */
package com.evbevan.chains

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.concurrent.thread

class ElectrumServer {
    private class Out(val value: Long, val script: ByteArray, val height: Int)

    private val raws = LinkedHashMap<String, String>()
    private val heights = HashMap<String, Int>()
    private val history = HashMap<String, MutableList<String>>()
    private val unspent = LinkedHashMap<Pair<String, Int>, Out>()
    private var tip = 100
    private var server: ServerSocket? = null

    /** Raw transactions broadcast to this server, hex, in arrival order. */
    val broadcasts = mutableListOf<String>()

    /** BTC per kB by confirmation target, as blockchain.estimatefee answers. */
    var feeRates = mapOf(1L to 0.0002, 6L to 0.0001, 36L to 0.00005, 144L to 0.00002)

    fun start(): String {
        val s = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        thread(isDaemon = true, name = "electrum-stand-in") {
            while (!s.isClosed) {
                val c = runCatching { s.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(c) }
            }
        }
        return "tcp://127.0.0.1:${s.localPort}"
    }

    fun stop() { server?.close(); server = null }

    /** A confirmed transaction paying [sats] to [script]; returns its txid. */
    @Synchronized
    fun fund(script: ByteArray, sats: Long): String {
        val prev = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val raw = le(2, 4) + byteArrayOf(1) + prev + le(0, 4) + byteArrayOf(0) + le(0xffffffffL, 4) +
            byteArrayOf(1) + le(sats, 8) + byteArrayOf(script.size.toByte()) + script + le(0, 4)
        val txid = dsha(raw).reversedArray().hex()
        record(txid, raw, ++tip)
        unspent[txid to 0] = Out(sats, script, tip)
        history.getOrPut(scriptHash(script)) { ArrayList() } += txid
        return txid
    }

    private fun serve(c: Socket) = c.use {
        val r = c.getInputStream().bufferedReader()
        val w = c.getOutputStream().bufferedWriter()
        while (true) {
            val line = runCatching { r.readLine() }.getOrNull() ?: break
            val req = Json.parseToJsonElement(line).jsonObject
            val params = req["params"]?.jsonArray ?: JsonArray(emptyList())
            val out = buildJsonObject {
                put("jsonrpc", "2.0"); put("id", req["id"] ?: JsonNull)
                runCatching { answer(req["method"]!!.jsonPrimitive.content, params) }
                    .onSuccess { put("result", it) }
                    .onFailure { e -> put("error", buildJsonObject { put("code", 1); put("message", e.message ?: "error") }) }
            }
            w.write(out.toString()); w.write("\n"); w.flush()
        }
    }

    /**
     * The version answer is fixed and ignores the client's name and protocol range, which an
     * Electrum server would negotiate. A target missing from feeRates gets 0.0001 rather than the
     * -1 a server sends when it cannot estimate. Subscription methods such as
     * blockchain.scripthash.subscribe fall through to the unknown-method error.
     */
    @Synchronized
    private fun answer(method: String, p: JsonArray): JsonElement = when (method) {
        "server.version" -> JsonArray(listOf(JsonPrimitive("Electrum stand-in"), JsonPrimitive("1.4")))
        "server.ping" -> JsonNull
        "blockchain.scripthash.get_history" -> JsonArray(history[p[0].jsonPrimitive.content].orEmpty().map { id ->
            buildJsonObject { put("tx_hash", id); put("height", heights[id] ?: 0) }
        })
        "blockchain.scripthash.listunspent" -> JsonArray(unspent.filter { scriptHash(it.value.script) == p[0].jsonPrimitive.content }.map { (k, o) ->
            buildJsonObject { put("tx_hash", k.first); put("tx_pos", k.second); put("value", o.value); put("height", o.height) }
        })
        "blockchain.transaction.get" -> JsonPrimitive(raws[p[0].jsonPrimitive.content] ?: error("no such transaction"))
        "blockchain.transaction.broadcast" -> JsonPrimitive(broadcast(p[0].jsonPrimitive.content))
        "blockchain.estimatefee" -> JsonPrimitive(feeRates[p[0].jsonPrimitive.long] ?: 0.0001)
        else -> error("unknown method $method")
    }

    /** Spends the outputs the inputs name, adds the new ones as unconfirmed, and returns the txid. */
    private fun broadcast(hex: String): String {
        // An Electrum server relays only transactions its node accepts, but this parses whatever
        // hex arrives. It checks no signatures or amounts, and does not check that the spent
        // outputs exist.
        val b = ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
        var p = 4
        fun num(n: Int): Long { var v = 0L; for (i in 0 until n) v = v or ((b[p + i].toLong() and 0xff) shl (8 * i)); p += n; return v }
        fun vi(): Long = when (val f = b[p++].toInt() and 0xff) { 0xfd -> num(2); 0xfe -> num(4); 0xff -> num(8); else -> f.toLong() }
        if (b[4].toInt() == 0 && b[5].toInt() == 1) p = 6
        val body = p
        val spent = List(vi().toInt()) {
            val prev = b.copyOfRange(p, p + 32).reversedArray().hex(); p += 32
            val vout = num(4).toInt()
            val script = vi().toInt()
            p += script + 4
            prev to vout
        }
        val outs = List(vi().toInt()) { val v = num(8); val n = vi().toInt(); p += n; v to b.copyOfRange(p - n, p) }
        // The txid hashes the transaction without its witnesses.
        val txid = dsha(b.copyOfRange(0, 4) + b.copyOfRange(body, p) + b.copyOfRange(b.size - 4, b.size)).reversedArray().hex()
        // Broadcasts stay at height 0 for good, since nothing here mines a block.
        record(txid, b, 0)
        broadcasts += hex
        val touched = spent.mapNotNull { unspent.remove(it)?.script } + outs.map { it.second }
        outs.forEachIndexed { i, (v, s) -> unspent[txid to i] = Out(v, s, 0) }
        touched.map { scriptHash(it) }.distinct().forEach { history.getOrPut(it) { ArrayList() } += txid }
        return txid
    }

    private fun record(txid: String, raw: ByteArray, height: Int) { raws[txid] = raw.hex(); heights[txid] = height }

    private fun scriptHash(script: ByteArray) = MessageDigest.getInstance("SHA-256").digest(script).reversedArray().hex()
    private fun dsha(b: ByteArray) = MessageDigest.getInstance("SHA-256").let { it.digest(it.digest(b)) }
    private fun le(v: Long, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
