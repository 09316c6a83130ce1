package com.evbevan.app.net

import com.evbevan.app.model.Envelope
import com.evbevan.app.model.WsFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

/**
 * Durable WebSocket to the rendezvous host that delivers envelopes in real time.
 *
 * The caller supplies a fresh (ts, sig) at connect time and on every reconnect. Reconnects after
 * a short delay on failure or close, re-signing each time, until [disconnect] is called. Calls
 * [onEnvelope] for each received envelope and [onState] on open/close.
 */
class RendezvousWs(
    private val http: OkHttpClient,
    private val scope: CoroutineScope,
    private val onEnvelope: (Envelope) -> Unit,
    private val onState: (Boolean) -> Unit,
) {
    private val json = Json { ignoreUnknownKeys = true }
    private var socket: WebSocket? = null
    private val generation = AtomicInteger(0)

    /** [authProvider] returns a freshly signed (ts, sig) pair for [peerId]. */
    fun connect(host: String, peerId: String, authProvider: () -> Pair<Long, String>) {
        // Bumping the counter first makes every callback and pending retry from the previous
        // socket see a stale generation and stop, so only this attempt can report state or
        // reconnect.
        val gen = generation.incrementAndGet()
        socket?.cancel()
        open(gen, host, peerId, authProvider)
    }

    fun disconnect() {
        generation.incrementAndGet()
        socket?.cancel()
        socket = null
        onState(false)
    }

    private fun open(gen: Int, host: String, peerId: String, authProvider: () -> Pair<Long, String>) {
        // A newer connect/disconnect supersedes this attempt.
        if (gen != generation.get()) return
        val (ts, sig) = authProvider()
        val base = host.trimEnd('/').replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")
        val url = "$base/ws?peerId=${enc(peerId)}&ts=$ts&sig=${enc(sig)}"
        val req = Request.Builder().url(url).build()
        socket = http.newWebSocket(req, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (gen == generation.get()) onState(true)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Frames that fail to parse are dropped silently, and frames of other types are
                // ignored, so neither one closes the socket.
                val frame = runCatching { json.decodeFromString<WsFrame>(text) }.getOrNull() ?: return
                if (frame.type == "envelope") frame.envelope?.let(onEnvelope)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (gen != generation.get()) return
                onState(false)
                scope.launch {
                    // The retry keeps the same generation; if connect or disconnect runs during
                    // the delay, the check in open drops the retry.
                    delay(5_000)
                    open(gen, host, peerId, authProvider)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (gen != generation.get()) return
                onState(false)
                scope.launch {
                    // A clean close also reconnects, after a longer delay than a failure, until
                    // disconnect bumps the generation.
                    delay(8_000)
                    open(gen, host, peerId, authProvider)
                }
            }
        })
    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+" and "/" or "=" in a signature become
     * percent escapes.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
