/**
 * Stand-in for the rendezvous node (the real server can't be had here): a small in-memory HTTP
 * server on 127.0.0.1 that speaks the endpoints [com.evbevan.app.net.RendezvousClient] uses.
 * It keeps a signed key directory (announce/lookup/online), store-and-forward queues with
 * notBefore scheduling (send/inbox/ack), signed prekeys, file blobs and push endpoints (a send
 * wakes the recipient's endpoint), and checks the same Ed25519 signatures the client produces.
 * Its promo ledger counts each peer's signed claims at the app's own per-action points, up to a
 * daily cap, and takes withdrawal requests past a minimum, one a day; it pays nothing out.
 * Nothing survives the process.
 * What the node passes through from third parties (Klipy's GIFs and stickers, translations, the
 * map picture, the TURN relay's credentials, Audius tracks, news headlines and the pages it fetches)
 * it serves from its data folder, stubs/node-data.
 */
package com.evbevan.node

import com.evbevan.app.EvbevanCore
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.AckRequest
import com.evbevan.app.model.Announce
import com.evbevan.app.model.ApiError
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.FetchRequest
import com.evbevan.app.model.FetchResponse
import com.evbevan.app.model.FileUploadResponse
import com.evbevan.app.model.OnlineResponse
import com.evbevan.app.model.PeerKeys
import com.evbevan.app.model.PrekeyBundle
import com.evbevan.app.model.PromoClaimRequest
import com.evbevan.app.model.PromoClaimResponse
import com.evbevan.app.model.PromoStatusResponse
import com.evbevan.app.model.PromoWithdrawRequest
import com.evbevan.app.model.PromoWithdrawResponse
import com.evbevan.app.model.PromoWithdrawalItem
import com.evbevan.app.model.PushRegisterRequest
import com.evbevan.app.model.SignedRequest
import com.evbevan.app.model.TranslateRequest
import com.evbevan.app.model.TranslateResponse
import com.google.crypto.tink.subtle.Ed25519Verify
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

class RendezvousNode(private val dataDir: File = File("stubs/node-data")) {

    private companion object {
        /** A peer counts as online this long after its last announce or inbox poll. */
        const val ONLINE_WINDOW_MS = 60_000L
        /** Signed requests whose ts is further than this from our clock are refused (replays). */
        const val MAX_SKEW_MS = 5 * 60_000L
        /** Scopes the client signs with: "inbox" (AckRemote.kt, fetchInbox) and "push" (registerPushAtNodes). */
        const val INBOX_SCOPE = "inbox"
        const val PUSH_SCOPE = "push"
        const val JSON_TYPE = "application/json; charset=utf-8"
        /** The ledger's rules, in points (125 make a euro): earned a day, least and most withdrawn at once. */
        const val PROMO_DAILY_CAP = 375
        const val PROMO_MIN_WITHDRAW = 125
        const val PROMO_MAX_WITHDRAW = 250
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val envelopeList = ListSerializer(Envelope.serializer())
    private val rng = SecureRandom()

    private val directory = ConcurrentHashMap<String, PeerKeys>()
    private val lastSeen = ConcurrentHashMap<String, Long>()
    /** Per-recipient queues in arrival order; each list is guarded by its own monitor. */
    private val queues = ConcurrentHashMap<String, MutableList<Envelope>>()
    private val prekeys = ConcurrentHashMap<String, PrekeyBundle>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val pushEndpoints = ConcurrentHashMap<String, String>()

    /** A peer's points; guarded by its own monitor. */
    private class PromoAccount {
        var points = 0
        var day = 0L
        var today = 0
        val claimSigs = HashSet<String>()
        val withdrawals = mutableListOf<PromoWithdrawalItem>()
    }
    private val promo = ConcurrentHashMap<String, PromoAccount>()

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Binds 127.0.0.1 (port 0 picks a free one) and returns the base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        check(server == null) { "RendezvousNode already started" }
        val n = AtomicInteger()
        // Daemon threads so a test that forgets stop() does not keep the JVM alive.
        val exec = Executors.newFixedThreadPool(4) { r ->
            Thread(r, "rendezvous-node-${n.incrementAndGet()}").apply { isDaemon = true }
        }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.executor = exec
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        pool = exec
        return "http://127.0.0.1:${s.address.port}"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    // ---- dispatch ----

    private fun handle(ex: HttpExchange) {
        try {
            route(ex)
        } catch (e: IllegalArgumentException) {
            // kotlinx SerializationException is an IllegalArgumentException: bad JSON is the
            // client's fault, not ours.
            runCatching { error(ex, 400, "malformed request: ${e.message}") }
        } catch (e: Exception) {
            runCatching { error(ex, 500, "internal error: ${e.message}") }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange) {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.rawPath ?: "/"
        // Split the raw path so an encoded '/' inside an id cannot add a segment.
        val seg = path.trim('/').split('/').map { decodeSegment(it) }
        val get = method == "GET"
        val post = method == "POST"
        when {
            get && path == "/" -> text(ex, 200, "ok")
            post && path == "/announce" -> announce(ex)
            get && seg.size == 2 && seg[0] == "lookup" -> lookup(ex, seg[1])
            get && seg.size == 2 && seg[0] == "online" -> online(ex, seg[1])
            post && path == "/send" -> send(ex)
            post && path == "/inbox" -> inbox(ex)
            post && path == "/ack" -> ack(ex)
            post && path == "/prekey" -> publishPrekey(ex)
            get && seg.size == 2 && seg[0] == "prekey" -> prekeyOf(ex, seg[1])
            post && path == "/files" -> upload(ex)
            get && seg.size == 2 && seg[0] == "files" -> download(ex, seg[1])
            post && path == "/push/register" -> pushRegister(ex)
            post && path == "/push/unregister" -> pushUnregister(ex)
            post && path == "/promo/claim" -> promoClaim(ex)
            get && path == "/promo/status" -> promoStatus(ex)
            post && path == "/promo/withdraw" -> promoWithdraw(ex)
            get && seg.size == 3 && seg[0] == "klipy" -> klipy(ex, seg[1], seg[2])
            get && seg.size > 1 && seg[0] == "klipy-cdn" -> dataFile(ex, "klipy/cdn/" + seg.drop(1).joinToString("/"), "image/gif")
            post && path == "/translate" -> translate(ex)
            get && path == "/staticmap.php" -> dataFile(ex, "staticmap.png", "image/png")
            get && path == "/price" -> dataFile(ex, "price.json", JSON_TYPE)
            get && path == "/turncreds" -> if (headerAuthOk(ex, "turn")) dataFile(ex, "turncreds.json", JSON_TYPE)
            get && seg.size == 3 && seg[0] == "audius" && seg[1] == "stream" -> if (headerAuthOk(ex, "audius")) dataFile(ex, "audius/${seg[2]}.wav", "audio/wav")
            get && seg.size == 2 && seg[0] == "audius" -> audius(ex, seg[1])
            get && seg.size == 4 && seg[0] == "news" && seg[1] == "img" -> if (headerAuthOk(ex, "news")) dataFile(ex, "news/img/${seg[2]}/${seg[3]}.png", "image/png")
            get && seg.size == 2 && seg[0] == "news" -> if (headerAuthOk(ex, "news")) dataFile(ex, "news/${seg[1]}.json", JSON_TYPE)
            post && path == "/fetch" -> fetch(ex)
            // Everything else, /ws included, does not exist on this stand-in.
            else -> error(ex, 404, "not found: $method $path")
        }
    }

    // ---- endpoints ----

    private fun announce(ex: HttpExchange) {
        val a = json.decodeFromString(Announce.serializer(), body(ex).decodeToString())
        val idMatches = runCatching { a.peerId == CryptoEngine.peerIdFor(a.x25519Pub, a.ed25519Pub) }
            .getOrDefault(false)
        if (!idMatches) return error(ex, 400, "peerId does not match the announced keys")
        val data = lengthPrefixed("announce", a.peerId, a.x25519Pub, a.ed25519Pub, a.ts.toString())
        if (!verify(a.ed25519Pub, a.sig, data)) return error(ex, 400, "bad announce signature")
        directory[a.peerId] = PeerKeys(a.peerId, a.x25519Pub, a.ed25519Pub)
        lastSeen[a.peerId] = now()
        ok(ex)
    }

    private fun lookup(ex: HttpExchange, peer: String) {
        if (!headerAuthOk(ex, "lookup")) return
        val keys = directory[peer] ?: return error(ex, 404, "unknown peer")
        jsonOut(ex, 200, json.encodeToString(PeerKeys.serializer(), keys))
    }

    private fun online(ex: HttpExchange, peer: String) {
        if (!headerAuthOk(ex, "online")) return
        val seen = lastSeen[peer]
        val online = seen != null && now() - seen <= ONLINE_WINDOW_MS
        jsonOut(ex, 200, json.encodeToString(OnlineResponse.serializer(), OnlineResponse(online)))
    }

    private fun send(ex: HttpExchange) {
        val env = json.decodeFromString(Envelope.serializer(), body(ex).decodeToString())
        // Only a known sender can be checked; unknown senders are relayed as the client expects.
        directory[env.from]?.let { keys ->
            if (!CryptoEngine.verifyEnvelopeSig(env, keys.ed25519Pub)) {
                return error(ex, 400, "bad envelope signature")
            }
        }
        val q = queues.computeIfAbsent(env.to) { mutableListOf() }
        synchronized(q) {
            // A client retrying a send must not deliver the same envelope twice.
            if (q.none { it.id == env.id }) q.add(env)
        }
        val held = env.notBefore?.let { it > now() } == true
        if (held) ex.responseHeaders.set("X-Evbevan-Sched", "1")
        // A recipient that registered a push endpoint is woken there, as UnifiedPush servers do:
        // a POST to the endpoint, which its distributor turns into a MESSAGE broadcast.
        pushEndpoints[env.to]?.let { wake(it) }
        ok(ex)
    }

    private fun wake(endpoint: String) = runCatching {
        (URL(endpoint).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("{\"wake\":1}".toByteArray()) }
            responseCode
            disconnect()
        }
    }

    private fun inbox(ex: HttpExchange) {
        val r = json.decodeFromString(SignedRequest.serializer(), body(ex).decodeToString())
        authFailure(INBOX_SCOPE, r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        val now = now()
        lastSeen[r.peerId] = now
        // Arrival order is oldest first; held envelopes wait until notBefore, and all of them
        // stay queued until acked so a lost response does not lose mail.
        val due = queues[r.peerId]?.let { q ->
            synchronized(q) { q.filter { (it.notBefore ?: 0L) <= now } }
        } ?: emptyList()
        jsonOut(ex, 200, json.encodeToString(envelopeList, due))
    }

    private fun ack(ex: HttpExchange) {
        val r = json.decodeFromString(AckRequest.serializer(), body(ex).decodeToString())
        authFailure(INBOX_SCOPE, r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        val ids = r.ids.toSet()
        queues[r.peerId]?.let { q -> synchronized(q) { q.removeAll { it.id in ids } } }
        ok(ex)
    }

    private fun publishPrekey(ex: HttpExchange) {
        val b = json.decodeFromString(PrekeyBundle.serializer(), body(ex).decodeToString())
        val keys = directory[b.peerId] ?: return error(ex, 400, "unknown peer: announce first")
        if (!CryptoEngine.verifyPrekey(b, keys.ed25519Pub)) return error(ex, 400, "bad prekey signature")
        prekeys[b.peerId] = b
        ok(ex)
    }

    private fun prekeyOf(ex: HttpExchange, peer: String) {
        if (!headerAuthOk(ex, "prekey")) return
        val b = prekeys[peer] ?: return error(ex, 404, "no prekey for peer")
        jsonOut(ex, 200, json.encodeToString(PrekeyBundle.serializer(), b))
    }

    private fun upload(ex: HttpExchange) {
        val bytes = body(ex)
        val raw = ByteArray(16).also { rng.nextBytes(it) }
        // base64url needs no escaping in the /files/{id} path the client builds.
        val id = B64.encUrlNoPad(raw)
        files[id] = bytes
        jsonOut(ex, 200, json.encodeToString(FileUploadResponse.serializer(), FileUploadResponse(id)))
    }

    private fun download(ex: HttpExchange, id: String) {
        if (!headerAuthOk(ex, "files")) return
        val bytes = files[id] ?: return error(ex, 404, "no such file")
        reply(ex, 200, bytes, "application/octet-stream")
    }

    private fun pushRegister(ex: HttpExchange) {
        val r = json.decodeFromString(PushRegisterRequest.serializer(), body(ex).decodeToString())
        authFailure(PUSH_SCOPE, r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        pushEndpoints[r.peerId] = r.endpoint
        ok(ex)
    }

    private fun pushUnregister(ex: HttpExchange) {
        val r = json.decodeFromString(SignedRequest.serializer(), body(ex).decodeToString())
        authFailure(PUSH_SCOPE, r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        pushEndpoints.remove(r.peerId)
        ok(ex)
    }

    // ---- promo ledger ----

    /** The account of [peerId], its day's count started over when a new day began. */
    private fun promoAccount(peerId: String): PromoAccount = promo.computeIfAbsent(peerId) { PromoAccount() }.also { a ->
        synchronized(a) { val day = now() / 86_400_000L; if (a.day != day) { a.day = day; a.today = 0 } }
    }

    private fun promoClaim(ex: HttpExchange) {
        val r = json.decodeFromString(PromoClaimRequest.serializer(), body(ex).decodeToString())
        // The client signs "promo_<action>", so the signature covers the action too.
        authFailure("promo_${r.action}", r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        val worth = EvbevanCore.PromoAction.entries.firstOrNull { it.name.lowercase() == r.action }?.points
        val a = promoAccount(r.peerId)
        val resp = synchronized(a) {
            when {
                worth == null -> PromoClaimResponse(false, 0, "unknown_action")
                !a.claimSigs.add(r.sig) -> PromoClaimResponse(false, 0, "already")
                // Past the cap the claim is refused, and the client keeps it for another day.
                a.today >= PROMO_DAILY_CAP -> PromoClaimResponse(false, 0, "daily_cap")
                else -> minOf(worth, PROMO_DAILY_CAP - a.today).let { p -> a.today += p; a.points += p; PromoClaimResponse(true, p) }
            }
        }
        jsonOut(ex, 200, json.encodeToString(PromoClaimResponse.serializer(), resp))
    }

    private fun promoStatus(ex: HttpExchange) {
        val h = ex.requestHeaders
        val peer = h.getFirst("X-Evbevan-Peer") ?: return error(ex, 403, "unsigned status request")
        authFailure("promo_status", peer, h.getFirst("X-Evbevan-Ts")?.toLongOrNull() ?: 0, h.getFirst("X-Evbevan-Sig") ?: "")
            ?.let { return error(ex, 403, it) }
        val a = promoAccount(peer)
        val s = synchronized(a) {
            PromoStatusResponse(a.points, a.today, PROMO_DAILY_CAP, PROMO_MIN_WITHDRAW, PROMO_MAX_WITHDRAW,
                a.withdrawals.any { it.ts / 86_400_000L == a.day }, a.withdrawals.toList())
        }
        jsonOut(ex, 200, json.encodeToString(PromoStatusResponse.serializer(), s))
    }

    /** Takes up to the most a day from the points, as sats at the data folder's euro price; none is paid here. */
    private fun promoWithdraw(ex: HttpExchange) {
        val r = json.decodeFromString(PromoWithdrawRequest.serializer(), body(ex).decodeToString())
        authFailure("promo_withdraw", r.peerId, r.ts, r.sig)?.let { return error(ex, 403, it) }
        val eur = json.parseToJsonElement(File(dataDir, "price.json").readText()).jsonObject["eur"]!!.jsonPrimitive.content.toDouble()
        val a = promoAccount(r.peerId)
        val resp = synchronized(a) {
            when {
                a.withdrawals.any { it.ts / 86_400_000L == a.day } -> PromoWithdrawResponse("daily_capped")
                a.points < PROMO_MIN_WITHDRAW -> PromoWithdrawResponse("not_eligible")
                else -> {
                    val p = minOf(a.points, PROMO_MAX_WITHDRAW)
                    val item = PromoWithdrawalItem(B64.encUrlNoPad(ByteArray(12).also { rng.nextBytes(it) }), r.address,
                        Math.round(p * 0.8 / 100 / eur * 100_000_000), p, now(), "pending")
                    a.points -= p
                    a.withdrawals += item
                    PromoWithdrawResponse("queued", item.id, item.sats)
                }
            }
        }
        jsonOut(ex, 200, json.encodeToString(PromoWithdrawResponse.serializer(), resp))
    }

    // ---- passed through from the data folder ----

    /** A page of the data folder's Klipy listing; a search keeps the items whose title or tags hold the query. */
    private fun klipy(ex: HttpExchange, category: String, action: String) {
        if (!headerAuthOk(ex, "klipy")) return
        val all = File(dataDir, "klipy/$category.json").takeIf { it.isFile }?.let { json.parseToJsonElement(it.readText()).jsonArray }
            ?: return error(ex, 404, "no such category")
        val q = query(ex)
        val found = if (action == "search") {
            val words = q["q"].orEmpty().lowercase()
            all.filter { item ->
                val o = item.jsonObject
                val text = (listOfNotNull(o["title"]?.jsonPrimitive?.contentOrNull) +
                    (o["tags"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList())).joinToString(" ").lowercase()
                words.isNotBlank() && words in text
            }
        } else all
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val per = q["per_page"]?.toIntOrNull()?.coerceIn(1, 50) ?: 24
        val from = ((page - 1) * per).coerceAtMost(found.size)
        val body = buildJsonObject {
            put("data", JsonArray(found.subList(from, minOf(found.size, from + per))))
            put("hasNext", JsonPrimitive(from + per < found.size))
        }
        jsonOut(ex, 200, body.toString())
    }

    /** Word-for-word translations from the data folder's dictionary; an unknown text comes back as it was. */
    private fun translate(ex: HttpExchange) {
        if (!headerAuthOk(ex, "translate")) return
        val r = json.decodeFromString(TranslateRequest.serializer(), body(ex).decodeToString())
        val dict = File(dataDir, "translate.json").takeIf { it.isFile }?.let { json.parseToJsonElement(it.readText()).jsonObject[r.to] as? JsonObject }
        val out = r.texts.map { t -> dict?.get(t.trim().lowercase())?.jsonPrimitive?.contentOrNull ?: t }
        jsonOut(ex, 200, json.encodeToString(TranslateResponse.serializer(), TranslateResponse(out, r.from)))
    }

    /** The data folder's Audius tracks: all of them as trending, or those whose title or artist holds the query. */
    private fun audius(ex: HttpExchange, action: String) {
        if (!headerAuthOk(ex, "audius")) return
        val all = json.parseToJsonElement(File(dataDir, "audius/tracks.json").readText()).jsonArray
        val q = query(ex)["q"].orEmpty().lowercase()
        val found = when (action) {
            "trending" -> all
            "search" -> all.filter { t -> q.isNotBlank() && listOf("title", "artist").any { q in t.jsonObject[it]?.jsonPrimitive?.contentOrNull.orEmpty().lowercase() } }
            else -> return error(ex, 404, "no such action")
        }
        jsonOut(ex, 200, buildJsonObject { put("tracks", JsonArray(found)) }.toString())
    }

    /** A page "fetched" for the reader: the data folder's copy of that URL, with the title of its head. */
    private fun fetch(ex: HttpExchange) {
        if (!headerAuthOk(ex, "fetch")) return
        val url = json.decodeFromString(FetchRequest.serializer(), body(ex).decodeToString()).url
        val html = (json.parseToJsonElement(File(dataDir, "pages.json").readText()).jsonObject[url] as? JsonPrimitive)?.content
            ?: return error(ex, 404, "page unavailable")
        val title = Regex("<title>(.*?)</title>", RegexOption.DOT_MATCHES_ALL).find(html)?.groupValues?.get(1)?.trim().orEmpty()
        jsonOut(ex, 200, json.encodeToString(FetchResponse.serializer(), FetchResponse(title, html)))
    }

    private fun dataFile(ex: HttpExchange, rel: String, type: String) {
        val f = File(dataDir, rel)
        if (!f.isFile || !f.canonicalPath.startsWith(dataDir.canonicalPath + File.separator)) return error(ex, 404, "not found: $rel")
        reply(ex, 200, f.readBytes(), type)
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { decodeSegment(it.substringBefore('=')) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    // ---- signatures ----

    /** Null when [sig] is the announced peer's signature over authData(scope, peerId, ts). */
    private fun authFailure(scope: String, peerId: String, ts: Long, sig: String): String? {
        val keys = directory[peerId] ?: return "unknown peer"
        if (abs(now() - ts) > MAX_SKEW_MS) return "timestamp out of range"
        if (!verify(keys.ed25519Pub, sig, lengthPrefixed(scope, peerId, ts.toString()))) {
            return "bad signature"
        }
        return null
    }

    /**
     * The app may not sign GETs, so missing headers pass; a signature from a known peer must
     * verify. Answers 403 itself and returns false when it does not.
     */
    private fun headerAuthOk(ex: HttpExchange, scope: String): Boolean {
        val h = ex.requestHeaders
        val peer = h.getFirst("X-Evbevan-Peer")
        val ts = h.getFirst("X-Evbevan-Ts")
        val sig = h.getFirst("X-Evbevan-Sig")
        if (peer == null && ts == null && sig == null) return true
        if (peer == null || ts == null || sig == null) {
            error(ex, 403, "incomplete signature headers")
            return false
        }
        val keys = directory[peer] ?: return true
        // The client signs ts.toString(), so the header text is exactly the signed field.
        if (!verify(keys.ed25519Pub, sig, lengthPrefixed(scope, peer, ts))) {
            error(ex, 403, "bad signature")
            return false
        }
        return true
    }

    private fun verify(edPubB64: String, sigB64: String, data: ByteArray): Boolean = try {
        // Tink throws on a bad signature or malformed key rather than returning false.
        Ed25519Verify(B64.dec(edPubB64)).verify(B64.dec(sigB64), data)
        true
    } catch (_: Exception) { false }

    /** Same framing as CryptoEngine's private announceData/authData: u32 BE length, then bytes. */
    private fun lengthPrefixed(vararg fields: String): ByteArray {
        val out = ByteArrayOutputStream()
        for (f in fields) {
            val b = f.toByteArray()
            out.write((b.size ushr 24) and 0xff)
            out.write((b.size ushr 16) and 0xff)
            out.write((b.size ushr 8) and 0xff)
            out.write(b.size and 0xff)
            out.write(b)
        }
        return out.toByteArray()
    }

    // ---- I/O helpers ----

    private fun now() = System.currentTimeMillis()

    private fun body(ex: HttpExchange): ByteArray = ex.requestBody.readBytes()

    /** Decodes a path segment; '+' is kept literal because this is a path, not a form. */
    private fun decodeSegment(s: String): String =
        URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private fun ok(ex: HttpExchange) = jsonOut(ex, 200, "{}")

    private fun text(ex: HttpExchange, code: Int, s: String) =
        reply(ex, code, s.toByteArray(), "text/plain; charset=utf-8")

    private fun jsonOut(ex: HttpExchange, code: Int, s: String) =
        reply(ex, code, s.toByteArray(), JSON_TYPE)

    /** The client decodes ApiError.error from any non-2xx body. */
    private fun error(ex: HttpExchange, code: Int, msg: String) =
        jsonOut(ex, code, json.encodeToString(ApiError.serializer(), ApiError(msg)))

    private fun reply(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        // -1 tells HttpServer there is no body at all; 0 would mean chunked.
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1L else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}
