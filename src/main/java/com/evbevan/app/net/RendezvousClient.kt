/*
 * Wraps the HTTP calls to a rendezvous node: each public suspend method builds an OkHttp request
 * from a host base URL and a path, optionally adds signature headers through signedFor, and most
 * go through raw, which runs the call on the IO dispatcher, reports the node's hardened header and
 * turns failure codes into exceptions, while jsonReq decodes the body. The companion's authSigner,
 * onNodeHardened and stealth are volatile globals read per request, so setting them changes every
 * instance from the next call on. send and the progress path of downloadFile do their own call
 * handling, and uploads with a progress callback use ProgressBody.
 */
package com.evbevan.app.net

import com.evbevan.app.model.AckRequest
import com.evbevan.app.model.Announce
import com.evbevan.app.model.ApiError
import com.evbevan.app.model.AudiusTracksResponse
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.FetchRequest
import com.evbevan.app.model.FetchResponse
import com.evbevan.app.model.FileUploadResponse
import com.evbevan.app.model.KlipyAction
import com.evbevan.app.model.KlipyCategory
import com.evbevan.app.model.KlipyPageData
import com.evbevan.app.model.NewsResponse
import com.evbevan.app.model.OnlineResponse
import com.evbevan.app.model.PeerKeys
import com.evbevan.app.model.PrekeyBundle
import com.evbevan.app.model.PriceResponse
import com.evbevan.app.model.PromoClaimRequest
import com.evbevan.app.model.PromoClaimResponse
import com.evbevan.app.model.PromoStatusResponse
import com.evbevan.app.model.PromoWithdrawRequest
import com.evbevan.app.model.PromoWithdrawResponse
import com.evbevan.app.model.PushRegisterRequest
import com.evbevan.app.model.SignedRequest
import com.evbevan.app.model.TranslateRequest
import com.evbevan.app.model.TranslateResponse
import com.evbevan.app.model.TurnResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * REST client of a rendezvous node.
 */
class RendezvousClient(val http: OkHttpClient) {

    /**
     * ignoreUnknownKeys lets the node add response fields without breaking decoding, and
     * encodeDefaults writes default-valued fields into request bodies as well.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()
    private val binMedia = "application/octet-stream".toMediaType()

    companion object {
        /** Browser UA that the interceptor puts on every request. */
        private const val BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 14; K) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36"

        /** Default client: timeouts and a UA header on every request
         *  (plus padding if [stealth] is on). */
        fun defaultHttp(): OkHttpClient {
            // stealth is read inside the interceptor for each request, so toggling it needs no new
            // client.
            return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .pingInterval(180, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val b = chain.request().newBuilder()
                        .header("User-Agent", BROWSER_UA)
                    // Stealth mode: random padding in a header to vary the
                    // size of each request.
                    if (stealth) {
                        // The fixed header marks padded requests, while the random-length
                        // X-Evbevan-Q value changes the request size from one call to the next.
                        b.header("X-Evbevan-Pad", "1")
                        // nextInt(497) returns 0 to 496, so adding 16 gives the bounds noted.
                        val n = Random.nextInt(497) + 16 // between 16 and 512 characters
                        // Each character is drawn on its own from the 16 hex digits; for example n
                        // = 40 gives a 40-character value.
                        b.header("X-Evbevan-Q", CharArray(n) {
                            "0123456789abcdef"[Random.nextInt(16)]
                        }.concatToString())
                    }
                    // header() replaces any User-Agent a caller set, so every request leaves with
                    // BROWSER_UA.
                    chain.proceed(b.build())
                }
                .build()
        }

        /** Signs the requests: returns the values of the headers
         *  X-Evbevan-Peer/Ts/Sig, or null and then nothing is signed. */
        @Volatile var authSigner: ((scope: String) -> Triple<String, String, String>?)? = null

        /** Receives, on every response, whether the node sent X-Evbevan-Hardened: 1. */
        @Volatile var onNodeHardened: ((Boolean) -> Unit)? = null

        /** When on, the interceptor adds X-Evbevan-Pad: 1 and X-Evbevan-Q
         *  with hex padding of random length. */
        @Volatile var stealth: Boolean = false

    }

    /** Common handling: 403 for a block, 429 for a limit, another error, ApiException; otherwise the body. */
    private suspend fun raw(req: Request): ByteArray = withContext(Dispatchers.IO) {
        // use closes the response even when one of the exceptions below is thrown.
        http.newCall(req).execute().use { resp ->
            onNodeHardened?.invoke(resp.header("X-Evbevan-Hardened") == "1")
            // A missing body becomes zero bytes, which a JSON caller would then fail to decode.
            val bytes = resp.body?.bytes() ?: ByteArray(0)
            if (!resp.isSuccessful) {
                // The body is read as an ApiError; if it is not JSON or lacks the field, a 500
                // gives the message "Error HTTP 500".
                val msg = runCatching { json.decodeFromString<ApiError>(bytes.decodeToString()).error }
                    .getOrDefault("Error HTTP ${resp.code}")
                // Only 403 and 429 get their own types; any other failure, such as 404 or 502,
                // becomes ApiException.
                when (resp.code) {
                    403 -> throw BlockedException(msg)
                    429 -> throw RateLimitedException(msg)
                    else -> throw ApiException(msg)
                }
            }
            // The returned bytes have already been fully read, so they stay valid after the
            // response closes.
            bytes
        }
    }

    /**
     * reified keeps T known at the call site so the matching serializer is chosen; decoding errors
     * propagate unchanged.
     */
    private suspend inline fun <reified T> jsonReq(req: Request): T =
        json.decodeFromString<T>(raw(req).decodeToString())

    private fun url(host: String, path: String) =
        host.trimEnd('/') + path

    /**
     * The response body is discarded; only a failure, thrown by raw, matters to the caller.
     */
    suspend fun announce(host: String, a: Announce) {
        raw(Request.Builder().url(url(host, "/announce"))
            .post(json.encodeToString(a).toRequestBody(jsonMedia)).build())
    }

    /** Adds the signature headers if [authSigner] gives them. */
    private fun Request.Builder.signedFor(scope: String): Request.Builder {
        // The scope tells the signer what it is signing; a null signer or a null result leaves the
        // request unsigned.
        authSigner?.invoke(scope)?.let { (peer, ts, sig) ->
            header("X-Evbevan-Peer", peer); header("X-Evbevan-Ts", ts); header("X-Evbevan-Sig", sig)
        }
        // Returns the same builder so calls can keep chaining.
        return this
    }

    /**
     * peerId is placed into the path as given.
     */
    suspend fun lookup(host: String, peerId: String): PeerKeys =
        jsonReq(Request.Builder().url(url(host, "/lookup/$peerId"))
            .signedFor("lookup").get().build())

    /**
     * Only the online flag of the decoded response is returned.
     */
    suspend fun online(host: String, peerId: String): Boolean =
        jsonReq<OnlineResponse>(Request.Builder().url(url(host, "/online/$peerId"))
            .signedFor("online").get().build()).online

    /**
     * Repeats raw's error mapping because the result comes from a response header that raw does
     * not return.
     */
    suspend fun send(host: String, env: Envelope): Boolean = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(url(host, "/send"))
            .post(json.encodeToString(env).toRequestBody(jsonMedia)).build()
        // The hardened report and the error mapping follow the same order as in raw.
        http.newCall(req).execute().use { resp ->
            onNodeHardened?.invoke(resp.header("X-Evbevan-Hardened") == "1")
            val bytes = resp.body?.bytes() ?: ByteArray(0)
            if (!resp.isSuccessful) {
                val msg = runCatching { json.decodeFromString<ApiError>(bytes.decodeToString()).error }
                    .getOrDefault("Error HTTP ${resp.code}")
                when (resp.code) { 403 -> throw BlockedException(msg); 429 -> throw RateLimitedException(msg); else -> throw ApiException(msg) }
            }
            // The result is true only when X-Evbevan-Sched is exactly "1". A missing header gives
            // false.
            resp.header("X-Evbevan-Sched") == "1"
        }
    }

    /**
     * Authentication here is in the signed POST body, not in signature headers.
     */
    suspend fun inbox(host: String, req: SignedRequest): List<Envelope> =
        jsonReq(Request.Builder().url(url(host, "/inbox"))
            .post(json.encodeToString(req).toRequestBody(jsonMedia)).build())

    /**
     * Like announce, success is only the absence of an exception.
     */
    suspend fun ack(host: String, req: AckRequest) {
        raw(Request.Builder().url(url(host, "/ack"))
            .post(json.encodeToString(req).toRequestBody(jsonMedia)).build())
    }

    suspend fun pushRegister(host: String, r: PushRegisterRequest) {
        raw(Request.Builder().url(url(host, "/push/register"))
            .post(json.encodeToString(r).toRequestBody(jsonMedia)).build())
    }

    suspend fun pushUnregister(host: String, r: SignedRequest) {
        raw(Request.Builder().url(url(host, "/push/unregister"))
            .post(json.encodeToString(r).toRequestBody(jsonMedia)).build())
    }

    suspend fun publishPrekey(host: String, bundle: PrekeyBundle) {
        raw(Request.Builder().url(url(host, "/prekey"))
            .post(json.encodeToString(bundle).toRequestBody(jsonMedia)).build())
    }

    /** Signed GET /prekey. */
    suspend fun prekeyOf(host: String, peerId: String): PrekeyBundle =
        jsonReq(Request.Builder().url(url(host, "/prekey/$peerId"))
            .signedFor("prekey").get().build())

    suspend fun news(host: String, lang: String): NewsResponse =
        jsonReq(Request.Builder().url(url(host, "/news/$lang"))
            .signedFor("news").get().build())

    /**
     * Returns the bytes undecoded; a failure still goes through raw's exception mapping.
     */
    suspend fun newsImage(host: String, lang: String, id: String): ByteArray =
        raw(Request.Builder().url(url(host, "/news/img/$lang/$id"))
            .signedFor("news").get().build())

    suspend fun btcPrice(host: String): PriceResponse =
        jsonReq(Request.Builder().url(url(host, "/price"))
            .signedFor("price").get().build())

    /** KLIPY catalogue; `q` is only sent in a search. */
    suspend fun fetchKlipy(host: String, category: KlipyCategory, action: KlipyAction, query: String? = null, page: Int = 1, perPage: Int = 24): KlipyPageData {
        // toHttpUrl throws if host is not a valid http or https URL; addPathSegments splits on '/'
        // and encodes each segment, unlike url().
        val urlBuilder = host.toHttpUrl().newBuilder()
            .addPathSegments("klipy/${category.path}/${action.path}")
            .addQueryParameter("page", page.toString())
            .addQueryParameter("per_page", perPage.toString())
        // Only a search sends q; other actions ignore query.
        if (action == KlipyAction.SEARCH) {
            // A search with a null query sends an empty q.
            urlBuilder.addQueryParameter("q", query ?: "")
        }
        val reqBuilder = Request.Builder().url(urlBuilder.build()).signedFor("klipy")
        return jsonReq(reqBuilder.get().build())
    }

    suspend fun promoClaim(host: String, r: PromoClaimRequest): PromoClaimResponse =
        jsonReq(Request.Builder().url(url(host, "/promo/claim"))
            .post(json.encodeToString(r).toRequestBody(jsonMedia)).build())

    suspend fun promoWithdraw(host: String, r: PromoWithdrawRequest): PromoWithdrawResponse =
        jsonReq(Request.Builder().url(url(host, "/promo/withdraw"))
            .post(json.encodeToString(r).toRequestBody(jsonMedia)).build())

    suspend fun promoStatus(host: String): PromoStatusResponse =
        jsonReq(Request.Builder().url(url(host, "/promo/status"))
            .signedFor("promo_status").get().build())

    /** Audius radio; `q` is only added if it is not blank. */
    suspend fun audiusTracks(host: String, action: String, q: String?): AudiusTracksResponse {
        val path = "/audius/$action"
        // URLEncoder writes spaces as '+', so "lo fi" becomes "?q=lo+fi"; a null or blank q leaves
        // the bare path.
        val fullUrl = if (!q.isNullOrBlank()) "$path?q=${URLEncoder.encode(q, "UTF-8")}" else path
        val req = Request.Builder()
            .url(url(host, fullUrl))
            .signedFor("audius")
            .get()
            .build()
        return jsonReq(req)
    }

    /** Streaming bytes of Audius trackId. */
    suspend fun audiusStream(host: String, trackId: String): ByteArray =
        raw(Request.Builder().url(url(host, "/audius/stream/$trackId"))
            .signedFor("audius").get().build())

    /** Translation; a blank `from` is sent as null. */
    suspend fun translate(host: String, from: String?, to: String, texts: List<String>): TranslateResponse {
        // Both "" and "   " become null, while "en" stays "en".
        val req = TranslateRequest(from = from?.takeIf { it.isNotBlank() }, to = to, texts = texts)
        val reqMsg = json.encodeToString(req)
        // signedFor after post is fine, since builder calls may come in any order.
        val request = Request.Builder()
            .url(url(host, "/translate"))
            .post(reqMsg.toRequestBody(jsonMedia))
            .signedFor("translate")
            .build()
        return jsonReq(request)
    }

    /** TURN credentials. */
    suspend fun turnCreds(host: String): TurnResponse =
        jsonReq(Request.Builder().url(url(host, "/turncreds"))
            .signedFor("turn").get().build())

    /** The rendezvous downloads the page for us. */
    suspend fun fetchPage(host: String, pageUrl: String): FetchResponse =
        jsonReq(Request.Builder().url(url(host, "/fetch"))
            .signedFor("fetch")
            .post(json.encodeToString(FetchRequest(pageUrl)).toRequestBody(jsonMedia)).build())

    /** Uploads the bytes and returns the file's id; onProgress receives the percentage. */
    suspend fun uploadFile(host: String, bytes: ByteArray, onProgress: ((Int) -> Unit)? = null): String =
        jsonReq<FileUploadResponse>(
            Request.Builder().url(url(host, "/files"))
                .post(if (onProgress == null) bytes.toRequestBody(binMedia) else ProgressBody(bytes, binMedia, onProgress))
                .build()
        ).fileId

    /** Downloads the file; onProgress receives the percentage if the size is known. */
    suspend fun downloadFile(host: String, id: String, onProgress: ((Int) -> Unit)? = null): ByteArray {
        // Without a callback, raw handles the call, with its full error mapping and hardened
        // report.
        if (onProgress == null) return raw(Request.Builder().url(url(host, "/files/$id")).signedFor("files").get().build())
        // This path does not parse ApiError or invoke onNodeHardened, and any failure gives an
        // ApiException carrying only the status code.
        return withContext(Dispatchers.IO) {
            http.newCall(Request.Builder().url(url(host, "/files/$id"))
                .signedFor("files").get().build()).execute().use { resp ->
                if (!resp.isSuccessful) throw ApiException("Error HTTP ${resp.code}")
                val body = resp.body ?: throw ApiException("Error HTTP ${resp.code}")
                // contentLength is -1 when the size is unknown, and then no progress is reported.
                val total = body.contentLength()
                val out = java.io.ByteArrayOutputStream()
                // read is a Long so byte counts past Int range still add up.
                val buf = ByteArray(65536); var read = 0L
                val input = body.byteStream()
                while (true) {
                    val n = input.read(buf); if (n < 0) break
                    out.write(buf, 0, n); read += n
                    // Reported after every buffer read; for example 32768 of 131072 bytes gives
                    // 25, and the same percentage may repeat.
                    if (total > 0) onProgress(((read * 100L) / total).toInt())
                }
                out.toByteArray()
            }
        }
    }

    /** A body written in 64 KiB chunks, reporting the progress. */
    private class ProgressBody(
        private val bytes: ByteArray,
        private val media: okhttp3.MediaType,
        private val onProgress: (Int) -> Unit,
    ) : okhttp3.RequestBody() {
        override fun contentType() = media
        /**
         * A fixed length lets OkHttp send a Content-Length header instead of chunked encoding.
         */
        override fun contentLength() = bytes.size.toLong()
        override fun writeTo(sink: okio.BufferedSink) {
            // The 64 KiB chunk matches the download buffer size.
            val chunk = 65536; var written = 0
            while (written < bytes.size) {
                val len = minOf(chunk, bytes.size - written)
                // Flushing after each chunk ties the reported percentage to bytes handed to the
                // connection rather than bytes buffered.
                sink.write(bytes, written, len); sink.flush()
                written += len
                // The Long math keeps written times 100 from overflowing Int on large files; for
                // 100000 bytes, the first chunk reports 65 and the second 100, and an empty array
                // reports nothing.
                onProgress(((written.toLong() * 100) / bytes.size).toInt())
            }
        }
    }
}
