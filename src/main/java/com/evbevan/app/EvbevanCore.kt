package com.evbevan.app

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.call.CallEngine
import com.evbevan.app.call.CallPhase
import com.evbevan.app.call.CallSas
import com.evbevan.app.call.CallUiState
import com.evbevan.app.call.P2pFileEngine
import com.evbevan.app.call.Ringer
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.crypto.DoubleRatchet
import com.evbevan.app.crypto.SymmetricRatchet
import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.Contact
import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.FetchResponse
import com.evbevan.app.model.DevContact
import com.evbevan.app.model.DevExtraData
import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.DrPending
import com.evbevan.app.model.DrSession
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.Group
import com.evbevan.app.model.GroupInvite
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.KlipyAction
import com.evbevan.app.model.KlipyAsset
import com.evbevan.app.model.KlipyBucket
import com.evbevan.app.model.KlipyCategory
import com.evbevan.app.model.KlipyFileBuckets
import com.evbevan.app.model.KlipyItem
import com.evbevan.app.model.KlipyPageData
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.MyPrekey
import com.evbevan.app.model.PinnedInfo
import com.evbevan.app.model.PrekeyBundle
import com.evbevan.app.model.ProximityPeerInfo
import com.evbevan.app.model.PromoStatusResponse
import com.evbevan.app.model.PromoWithdrawRequest
import com.evbevan.app.model.PushRegisterRequest
import com.evbevan.app.model.SignedRequest
import com.evbevan.app.model.SrPending
import com.evbevan.app.model.SrSession
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.Story
import com.evbevan.app.model.StoredProximityDirectMessage
import com.evbevan.app.model.StoredProximityMessage
import com.evbevan.app.model.TranslateConfig
import com.evbevan.app.model.WebConv
import com.evbevan.app.model.WebLinkCard
import com.evbevan.app.model.WebMsg
import com.evbevan.app.model.WebMsgData
import com.evbevan.app.model.WebSendData
import com.evbevan.app.model.WebSession
import com.evbevan.app.model.WebSyncData
import com.evbevan.app.model.WebVoiceData
import com.evbevan.app.net.BlockedException
import com.evbevan.app.net.LanTransport
import com.evbevan.app.net.NodeSpeed
import com.evbevan.app.net.RendezvousClient
import com.evbevan.app.net.RendezvousWs
import com.evbevan.app.proximity.ProximityManager
import com.evbevan.app.proximity.ProximityMessage
import com.evbevan.app.proximity.ProximityPacket
import com.evbevan.app.proximity.ProximityPrivateEnvelope
import com.evbevan.app.proximity.ProximityPrivatePacket
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.ui.checkMigrationPending
import com.evbevan.app.ui.coinAmount
import com.evbevan.app.ui.commitMigration
import com.evbevan.app.ui.installUpdate
import com.evbevan.app.ui.loadLastLocation
import com.evbevan.app.ui.loadLocationThumb
import com.evbevan.app.ui.readAndImportMigratedState
import com.evbevan.app.util.LinkPreview
import com.evbevan.app.util.StaticMap
import coil.ImageLoader
import com.evbevan.app.util.AutoBackup
import com.evbevan.app.util.Updater
import com.evbevan.app.wallet.CoinTx
import com.evbevan.app.wallet.EthEngine
import com.evbevan.app.wallet.SolEngine
import com.evbevan.app.wallet.WalletEngine
import com.google.crypto.tink.subtle.Hkdf
import com.google.crypto.tink.subtle.X25519
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.Ref
import com.evbevan.app.refreshPortfolio as refreshPortfolioNow

/**
 * The app's core: the persisted [LocalState], the flows the UI reads, and the jobs that the
 * `EvbevanCore.x()` extensions in this package carry out.
 */
@SuppressLint("StaticFieldLeak")
object EvbevanCore {
    /** The unlock gate of EvbevanApp, in the order a start passes through it. */
    enum class UnlockState { INITIALIZING, FIRST_RUN, LOCKED, LOCKED_HARD, UNLOCKED }

    /** An identity move to this phone that waits for the old one: the code shown and its progress. */
    data class Move(val code: String, val state: String)

    /** Content shared into the app from another one, waiting for a contact to receive it. */
    data class Share(val text: String?, val uris: List<String>, val mime: String?) {
        val label: String get() = text ?: uris.joinToString(", ") { it.substringAfterLast('/') }
    }

    /** A node that answered faster than the favourite one. */
    data class FasterNode(val current: String, val currentMs: Long, val faster: String, val fasterMs: Long)

    /** Payloads that set up a ratchet session travel outside one. */
    private val HANDSHAKE_TYPES = setOf("dr_hello", "sr_hello", "intro")
    private const val CARD_PREFIX = "dicra:"

    lateinit var appContext: Context
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val rng = SecureRandom()

    @Volatile
    var state: LocalState = LocalState()
        private set

    val unlock = MutableStateFlow(UnlockState.INITIALIZING)
    val stateFlow = MutableStateFlow(LocalState())
    val identity = MutableStateFlow<LocalIdentity?>(null)
    val contacts = MutableStateFlow<List<Contact>>(emptyList())
    val groups = MutableStateFlow<List<Group>>(emptyList())
    val messages = MutableStateFlow<List<StoredMessage>>(emptyList())
    val themeMode = MutableStateFlow("dark")
    val hideCrypto = MutableStateFlow(false)
    val hideToday = MutableStateFlow(false)
    val hideNews = MutableStateFlow(false)
    val proximityEnabled = MutableStateFlow(false)
    val hasWallet = MutableStateFlow(false)
    val renameNoticeSeen = MutableStateFlow(false)

    val lastError = MutableStateFlow<String?>(null)
    val storageError = MutableStateFlow(false)
    val migratingAway = MutableStateFlow(false)
    /** Where a move stands: "sending" while handing over, "waiting" for the other phone, then "done" or "error". */
    val moveState = MutableStateFlow("waiting")
    val identityMoving: StateFlow<Move?> = combine(stateFlow, moveState) { s, m -> if (s.moveIncoming) Move(s.moveCode.orEmpty(), m) else null }
        .stateIn(scope, SharingStarted.Eagerly, null)
    val identityMoved = MutableStateFlow(false)
    val autoMigrating = MutableStateFlow(false)
    val migrationWallVisible = MutableStateFlow(false)
    val migrationCompletedNotice = MutableStateFlow(false)
    val pendingShare = MutableStateFlow<Share?>(null)
    val pendingOpenConv = MutableStateFlow<String?>(null)
    val pendingWalletKeys = MutableStateFlow(false)
    val fasterNode = MutableStateFlow<FasterNode?>(null)
    val updateAvailable = MutableStateFlow(false)
    val callState = MutableStateFlow<CallUiState?>(null)
    val callMinimized = MutableStateFlow(false)

    private val stateFile get() = File(appContext.filesDir, "state.json")

    /** Loads the state once per process; later calls (receivers, the activity again) find it loaded. */
    @Synchronized
    fun init(ctx: Context) {
        if (::appContext.isInitialized) {
            // The same application context again: the state is already loaded, so nothing runs
            // twice.
            if (appContext === ctx.applicationContext) return
            // Another application (a new process, or a test's) starts the core over.
            networkingJob?.cancel(); ws?.disconnect(); lan?.stop(); lan = null; watchingNetwork = false
            synchronized(seenIds) { seenIds.clear() }
            clearWalletView()
            restrictedAlert.value = null; migrationCompletedNotice.value = false; migrationHoldUntil = 0
            lastError.value = null; companionCall.value = null
            resetProximity()
            clearPromoView()
            callEngine?.close(); callEngine = null; callState.value = null; callMinimized.value = false; iceCache = null; iceCacheAt = 0
        }
        appContext = ctx.applicationContext
        Loc.init()
        loadState()
        // The old app stands behind the wall, or aside once migrated; this one takes the old app's data when it has none.
        val oldApp = appContext.packageName == "com.evbevan.app"
        migrationWallVisible.value = oldApp
        migratingAway.value = oldApp && state.migratedToDicra
        // Blocks the calling thread, inside init's lock, while the other app is asked whether a
        // migration waits; asked only without an identity.
        autoMigrating.value = !oldApp && state.identity == null && runBlocking { checkMigrationPending(appContext, otherAppId(appContext)) }
        startNetworking()
        // Decrypted media, GIF copies and peer-to-peer blobs of a previous run go; blobs still referenced stay.
        scope.launch { purgeMediaCache(); purgeOrphanGifBlobs(); purgeOrphanP2pBlobs() }
    }

    private fun loadState() {
        val f = stateFile
        // Covers both the read and the decode: a missing file gives an empty state, a bad one a
        // failure.
        val loaded = runCatching {
            if (f.exists()) json.decodeFromString(LocalState.serializer(), f.readText()) else LocalState()
        }
        // An unreadable file is kept as it is: StorageCorruptScreen offers to retry or to start over.
        storageError.value = loaded.isFailure
        // A failed load runs on an empty state in memory; the file on disk is only overwritten by
        // the next mutate.
        state = loaded.getOrElse { LocalState() }
        publish()
        // No identity wins over every lock setting, so a first run never shows the unlock screen.
        unlock.value = when {
            state.identity == null -> UnlockState.FIRST_RUN
            !state.requireUnlock -> UnlockState.UNLOCKED
            deviceSecure() -> UnlockState.LOCKED
            // The app lock is on but the phone has no lock to pass: nothing can open it.
            else -> UnlockState.LOCKED_HARD
        }
    }

    /**
     * True only when the phone has a PIN, pattern or password set; a missing KeyguardManager
     * counts as not secure.
     */
    private fun deviceSecure(): Boolean =
        appContext.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    /**
     * Every flow is fed from one read of [state], so they all show the same version.
     */
    private fun publish() {
        val s = state
        stateFlow.value = s
        identity.value = s.identity
        contacts.value = s.contacts
        groups.value = s.groups
        messages.value = s.messages
        themeMode.value = s.themeMode
        hideCrypto.value = s.hideCrypto
        hideToday.value = s.hideToday
        hideNews.value = s.hideNews
        // Turning Nearby on or off starts or stops the mesh.
        if (s.proximityEnabled != proximityEnabled.value) scope.launch { refreshProximityRunning(turnedOn = s.proximityEnabled) }
        proximityEnabled.value = s.proximityEnabled
        hasWallet.value = s.btcMnemonic != null
        // companionLinked is null outside companion mode, and false while waiting for the primary.
        webSessions.value = s.webSessions; companionPrimary.value = s.companionPrimary; companionLinked.value = s.companionLinked.takeIf { s.companionMode }
        renameNoticeSeen.value = s.renameNoticeSeen
        identityMoved.value = s.identityMovedAt != 0L
        RendezvousClient.stealth = s.stealthMode
        autoBackupLastAt.value = s.autoBackupLastAt
        autoBackupError.value = s.autoBackupLastError
        promoPoints.value = s.promoPoints
        // Points counted on another day show as 0 today, without touching the stored count.
        promoPointsToday.value = if (s.promoDayEpoch == promoDay()) s.promoPointsToday else 0
        // Runs on every publish, so a settings change reaches the chain engines at once.
        applyChainHosts(s)
    }

    /** Applies [f] to the state, publishes it and writes it to the files dir. */
    @Synchronized
    fun mutate(f: LocalState.() -> LocalState) {
        // The order is state, flows, then disk; a write that throws leaves memory and UI already
        // changed.
        state = state.f()
        publish()
        // The whole state is serialized on every change, however small.
        writeAtomic(stateFile, json.encodeToString(LocalState.serializer(), state).toByteArray())
    }

    /** Writes through a temporary file and a rename, so a crash never leaves half a file. */
    fun writeAtomic(f: File, bytes: ByteArray) {
        // The temporary file sits beside the target, so the rename stays within one directory.
        val tmp = File(f.parentFile, f.name + ".tmp")
        tmp.writeBytes(bytes)
        // When the rename fails (on some platforms it won't replace an existing file), the old
        // file goes and the rename is tried once more.
        if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
    }

    fun randomId(prefix: String): String =
        prefix + "-" + System.currentTimeMillis().toString(36) + "-" + rng.nextLong().toULong().toString(36)

    fun createIdentity(name: String, avatar: String?) {
        // A blank name creates nothing and leaves the state as it is.
        if (name.isBlank()) return
        val id = CryptoEngine.generateIdentity()
        // The name is stored trimmed.
        mutate { copy(identity = id, displayName = name.trim(), avatar = avatar) }
        unlock.value = UnlockState.UNLOCKED
        startNetworking()
    }

    /** Called when the phone's lock was passed on UnlockScreen. */
    fun unlocked() {
        // Only LOCKED opens; LOCKED_HARD and the other states are left alone.
        if (unlock.value == UnlockState.LOCKED) unlock.value = UnlockState.UNLOCKED
    }

    fun clearError() { lastError.value = null }

    fun retryLoadState() = loadState()

    fun startOverAfterCorruption() {
        // With the file gone, loadState finds nothing and the app starts at FIRST_RUN with
        // storageError cleared.
        stateFile.delete()
        loadState()
    }

    fun markRenameNoticeSeen() = mutate { copy(renameNoticeSeen = true) }

    fun undoIdentityMove() {
        // Both the timed hold and the moved mark are cleared, so migrationBlocked turns false.
        migrationHoldUntil = 0
        mutate { copy(identityMovedAt = 0) }
        startNetworking()
    }

    fun acknowledgeMigrationNotice() { migrationCompletedNotice.value = false }

    fun acceptFasterNode() {
        val sug = fasterNode.value ?: return
        // The suggestion becomes the first, favourite node; distinct drops its old place further
        // down the list.
        mutate { copy(rendezvous = (listOf(sug.faster) + rendezvous).distinct()) }
        fasterNode.value = null
    }

    fun dismissFasterNode() {
        // The time asked is kept so noteSendTime asks again only after a day.
        mutate { copy(fastNodeAskedAt = System.currentTimeMillis()) }
        fasterNode.value = null
    }

    // ---- Nodes and transport ----

    val http: OkHttpClient = RendezvousClient.defaultHttp()
    /**
     * One client for downloads and other calls; sends use rcSend below.
     */
    val rc = RendezvousClient(http)
    /** Sends go through their own client, so a long download never holds up a send. */
    val rcSend = RendezvousClient(RendezvousClient.defaultHttp())
    /**
     * Pings give up after 4 s, so a slow node is measured as slow instead of hanging.
     */
    val pingHttp: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS).readTimeout(4, TimeUnit.SECONDS).build()
    var ws: RendezvousWs? = null
    @Volatile var wsHost: String? = null
    var lan: LanTransport? = null
    /**
     * Guarded by synchronizing on the set itself everywhere it is touched.
     */
    val seenIds: MutableSet<String> = HashSet()
    private val outboxMutex = Mutex()
    private val sendTimes = ArrayList<Long>()
    @Volatile var measuringNodes = false
    var lastProfileReq = 0L
    var lastPushNodeReg = 0L
    private var networkingJob: Job? = null
    private var watchingNetwork = false

    /**
     * The nodes a fresh state starts with, i.e. the ones the app ships with.
     */
    fun defaultNodes(): List<String> = LocalState().rendezvous

    fun normalizedNodes(nodes: List<String>): List<String> =
        nodes.map { it.trim().trimEnd('/') }.filter { it.isNotEmpty() }.distinct()

    fun hosts(): List<String> = normalizedNodes(state.rendezvous)

    /** A move to another phone holds the network back until it has run its course, and for good once it has. */
    fun migrationBlocked(): Boolean = System.currentTimeMillis() < migrationHoldUntil || state.identityMovedAt != 0L
    var migrationHoldUntil = 0L

    /** Starts the node connections and the retry loop once an identity exists. */
    fun startNetworking() {
        // Without an identity nothing starts: no LAN, no callback, no connection.
        val id = state.identity ?: return
        awardAppUpdate()
        // The signer reads state.identity on each call, so it follows a later identity change
        // without being set again.
        RendezvousClient.authSigner = { scope -> state.identity?.let { me ->
            val ts = System.currentTimeMillis()
            Triple(me.peerId, ts.toString(), CryptoEngine.signAuth(me, scope, ts))
        } }
        // The LAN is started once; a failure leaves it null and the next startNetworking tries
        // again.
        if (lan == null) lan = runCatching {
            LanTransport(appContext, scope, id.peerId) { env -> scope.launch { handleLanEnvelope(env) } }.also { it.start() }
        }.getOrNull()
        // The network callback is registered once per context; init clears watchingNetwork when
        // the context changes.
        if (!watchingNetwork) runCatching {
            // A network that comes back reconnects and catches up at once instead of waiting for the next tick.
            appContext.getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Runs on the system's callback thread, so the work is launched; no identity
                    // or no hosts does nothing.
                    if (!migrationBlocked()) scope.launch { state.identity?.let { me -> hosts().takeIf { it.isNotEmpty() }?.let { runCatching { onNetworkAvailable(it, me) } } } }
                }
            })
            watchingNetwork = true
        }
        // Only one connect and retry loop runs; a new call replaces the previous one.
        networkingJob?.cancel()
        networkingJob = scope.launch {
            val hs = hosts()
            // A failed connect is swallowed so the retry loop below starts anyway.
            if (hs.isNotEmpty() && !migrationBlocked()) runCatching { connectToNodes(hs, id) }
            startRetryLoop()
        }
    }

    suspend fun announceTo(host: String, id: LocalIdentity) {
        // Announce failures are swallowed, so one node can't stop the others in connectToNodes.
        runCatching { rc.announce(host, CryptoEngine.makeAnnounce(id, System.currentTimeMillis())) }
    }

    /** Realtime on one node; where it has no socket the inbox polls carry the messages. */
    fun connectWs(host: String, id: LocalIdentity) {
        // Only one socket is open at a time; connecting elsewhere drops the previous one.
        ws?.disconnect()
        wsHost = host
        ws = RendezvousWs(http, scope, { env -> scope.launch { handleEnvelope(env) } }, { }).also {
            // A fresh timestamp and signature are made each time the socket authenticates.
            it.connect(host, id.peerId) {
                val ts = System.currentTimeMillis()
                ts to CryptoEngine.signAuth(id, "ws", ts)
            }
        }
    }

    suspend fun fetchInbox(host: String, id: LocalIdentity) {
        val ts = System.currentTimeMillis()
        val envs = try {
            rc.inbox(host, SignedRequest(id.peerId, ts, CryptoEngine.signAuth(id, "inbox", ts)))
        } catch (e: BlockedException) {
            restrictedAlert.value = e.message
            throw e
        }
        // Each envelope is handled in turn; handleIncoming acks it at this host.
        for (env in envs) handleIncoming(env, host)
    }

    suspend fun registerPushAtNodes() {
        val id = state.identity ?: return
        // Nothing to register without an endpoint or while push is off.
        val endpoint = state.upEndpoint?.takeIf { state.upEnabled } ?: return
        // Stamped before the attempts, whether or not any node accepts.
        lastPushNodeReg = System.currentTimeMillis()
        for (h in hosts()) runCatching {
            val ts = System.currentTimeMillis()
            rc.pushRegister(h, PushRegisterRequest(id.peerId, ts, CryptoEngine.signAuth(id, "push", ts), endpoint))
        }
    }

    /** Publishes this device's prekey, and a fresh one once a week, so peers can open a session at once. */
    suspend fun ensureMyPrekey() {
        val id = state.identity ?: return
        val now = System.currentTimeMillis()
        val cur = state.myPrekey
        // A week is 7 × 86_400_000 = 604_800_000 ms; a younger prekey is kept as it is.
        val pk = if (cur != null && now - cur.ts < 7 * 86_400_000L) cur else {
            val (priv, pub) = DoubleRatchet.x25519KeyPair()
            val pkId = randomId("pk")
            val pubB64 = B64.enc(pub)
            // The replaced prekey stays as prev, so a message still opened against it can be
            // answered as Bob.
            MyPrekey(pkId, B64.enc(priv), pubB64, now, CryptoEngine.signPrekey(id, pkId, pubB64, now),
                prevId = cur?.id ?: "", prevPriv = cur?.priv ?: "")
                .also { mutate { copy(myPrekey = it) } }
        }
        // The bundle is published again on every call, rotated or not.
        publishPrekeyToHosts(PrekeyBundle(id.peerId, pk.id, pk.pub, pk.ts, pk.sig))
    }

    // ---- Sending ----

    fun contact(id: String): Contact? = state.contacts.firstOrNull { it.peerId == id }

    /** Milliseconds after which messages in this conversation disappear; 0 keeps them. */
    fun disappearingFor(convId: String): Long = state.disappearing[convId] ?: 0L

    /** Seals a payload for a contact: the ratchet session when there is one, padding always, then the envelope. */
    private fun seal(peerId: String, toX25519Pub: String, payload: MessagePayload, ratchet: Boolean): Envelope {
        val id = state.identity ?: throw IllegalStateException("no identity")
        // Double ratchet first, then symmetric; both may start a handshake and return null.
        // padText runs only on a payload sent outside a session.
        val inner = (if (ratchet) drWrap(peerId, payload) ?: srWrap(peerId, payload) else null) ?: padText(payload)
        val bytes = json.encodeToString(MessagePayload.serializer(), inner).toByteArray()
        return CryptoEngine.encryptEnvelope(bytes, id.peerId, peerId, toX25519Pub, id)
    }

    /** A message the user sees: stored with [stored], queued in the outbox and sent. */
    suspend fun sendPayload(peerId: String, payload: MessagePayload, sendAtMs: Long? = null, stored: (Envelope) -> StoredMessage) {
        val c = contact(peerId) ?: throw IllegalStateException("unknown contact")
        // A scheduled send only adds notBefore to the sealed envelope; the content is sealed now.
        val env = seal(peerId, c.x25519Pub, payload, ratchet = true).let { if (sendAtMs != null) it.copy(notBefore = sendAtMs) else it }
        val msg = stored(env)
        // The message is stored and the draft cleared before delivery, so it shows at once,
        // unsent.
        mutate { copy(messages = messages + msg, drafts = drafts - peerId) }
        mirrorToWeb(msg)
        deliver(env)
    }

    /** A control message (edit, delete, pin, hello…): queued and retried like a message, never shown. */
    suspend fun sendControl(peerId: String, toX25519Pub: String, payload: MessagePayload) {
        // Handshake payloads skip the ratchet, as no session exists yet to wrap them.
        val ratchet = payload.type !in HANDSHAKE_TYPES
        deliver(seal(peerId, toX25519Pub, payload, ratchet))
    }

    /** A signal that is worth nothing later (typing, presence, receipts): one try, no queue. */
    suspend fun sendEphemeral(peerId: String, toX25519Pub: String, payload: MessagePayload): Boolean {
        val env = seal(peerId, toX25519Pub, payload, ratchet = false)
        // immediate allows the LAN; the fresh rate flag is not read here. True when any node or
        // the LAN took it.
        return raceSendAll(env, true, AtomicBoolean(false)) != null
    }

    suspend fun deliver(env: Envelope) {
        // An envelope already queued is not queued twice.
        if (state.outbox.none { it.id == env.id }) mutate { copy(outbox = outbox + env) }
        flushOutbox()
        // Still queued after the flush means no one took it; a later flush is launched to retry.
        if (state.outbox.any { it.id == env.id }) scope.launch { flushOutboxLater() }
    }

    /** Sends every queued envelope in parallel; those a node took leave the queue and their messages count as sent. */
    suspend fun flushOutbox() = outboxMutex.withLock {
        val queued = state.outbox
        if (queued.isEmpty()) return@withLock
        val results = coroutineScope { flushOutboxResults(queued) }
        val sent = results.filter { it.second }.map { it.first.id }.toSet()
        if (sent.isEmpty()) return@withLock
        // A message is marked sent when its id equals a taken envelope's id and it is outgoing.
        mutate {
            copy(
                outbox = outbox.filter { it.id !in sent },
                messages = messages.map { if (it.id in sent && it.outgoing) it.copy(sent = true) else it },
            )
        }
    }

    /** Races all nodes, and the LAN for an immediate envelope; the first that takes it wins. */
    suspend fun raceSendAll(env: Envelope, immediate: Boolean, rateLimited: AtomicBoolean): Pair<String, Boolean>? = coroutineScope {
        val hs = hosts()
        val viaLan = immediate && lan?.isOnLan(env.to) == true
        // One attempt per node, plus one for the LAN: 3 nodes on the LAN give 4.
        val remaining = Ref.IntRef().apply { element = hs.size + if (viaLan) 1 else 0 }
        // No node and no LAN: null at once, nothing launched.
        if (remaining.element == 0) return@coroutineScope null
        val result = CompletableDeferred<Pair<String, Boolean>>()
        val doneMutex = Mutex()
        val jobs = hs.map { h -> launch { raceSendAttempt(h, env, rateLimited, doneMutex, result, remaining) } } +
            listOfNotNull(if (viaLan) launch { raceSendLan(env, doneMutex, result, remaining) } else null)
        // When every attempt failed the deferred is cancelled and await throws, which gives null.
        val won = runCatching { result.await() }.getOrNull()
        // The losers are cancelled as soon as one attempt wins.
        jobs.forEach { it.cancel() }
        won
    }

    suspend fun raceSendReport(
        doneMutex: Mutex,
        result: CompletableDeferred<Pair<String, Boolean>>,
        remaining: Ref.IntRef,
        res: Pair<String, Boolean>?,
    ) = doneMutex.withLock {
        // Under the mutex, so exactly one report sees remaining reach 0.
        remaining.element--
        if (res != null) result.complete(res)
        else if (remaining.element == 0) result.cancel()
    }

    /** Keeps the send times of the favourite node; a sustained slowdown looks for a faster one. */
    fun noteSendTime(host: String, ms: Long) {
        // Only the favourite node's times count; other nodes are not tracked.
        if (host != hosts().firstOrNull()) return
        val slow = synchronized(sendTimes) {
            sendTimes += ms
            // A sliding window of the last NodeSpeed.WINDOW sends.
            if (sendTimes.size > NodeSpeed.WINDOW) sendTimes.removeAt(0)
            NodeSpeed.isSlowingDown(sendTimes)
        }
        // 86_400_000 ms is one day since the user last answered a suggestion.
        val askedRecently = System.currentTimeMillis() - state.fastNodeAskedAt < 86_400_000L
        if (slow && !measuringNodes && !askedRecently) {
            // Set before the launch, so the next slow sends don't start a second measurement.
            measuringNodes = true
            synchronized(sendTimes) { sendTimes.clear() }
            scope.launch { findFasterNode(host) }
        }
    }

    fun padText(payload: MessagePayload): MessagePayload {
        // Pads the serialized payload up to the next 256-byte step, so sizes say little about the content.
        val len = json.encodeToString(MessagePayload.serializer(), payload.copy(pad = "")).length
        // Always rounds up: 300 gives 512, 256 gives 512 as well; the padded JSON then is exactly
        // [target] long.
        val target = (len / 256 + 1) * 256
        return payload.copy(pad = "0".repeat(target - len))
    }

    // ---- Double ratchet ----

    private fun drState(s: DrSession) = DoubleRatchet.State().apply {
        // Empty strings stand for null keys in the stored session.
        sid = B64.dec(s.sid); dhsPriv = B64.dec(s.dhsPriv); dhsPub = B64.dec(s.dhsPub)
        dhr = s.dhr.takeIf { it.isNotEmpty() }?.let(B64::dec); rk = B64.dec(s.rk)
        cks = s.cks.takeIf { it.isNotEmpty() }?.let(B64::dec); ckr = s.ckr.takeIf { it.isNotEmpty() }?.let(B64::dec)
        ns = s.ns; nr = s.nr; pn = s.pn
        s.skipped.forEach { (k, v) -> skipped[k] = B64.dec(v) }
    }

    /**
     * The inverse of drState: a null key is stored as "".
     */
    private fun drSession(st: DoubleRatchet.State, owner: String, initEph: String = "", initPkId: String = "") = DrSession(
        sid = B64.enc(st.sid), owner = owner, initEph = initEph, initPkId = initPkId,
        dhsPriv = B64.enc(st.dhsPriv), dhsPub = B64.enc(st.dhsPub), dhr = st.dhr?.let(B64::enc) ?: "",
        rk = B64.enc(st.rk), cks = st.cks?.let(B64::enc) ?: "", ckr = st.ckr?.let(B64::enc) ?: "",
        ns = st.ns, nr = st.nr, pn = st.pn, skipped = st.skipped.mapValues { B64.enc(it.value) },
    )

    private fun drKeys(shared: ByteArray, pubA: ByteArray, pubB: ByteArray): Pair<ByteArray, ByteArray> {
        // The salt is the first 16 bytes of the session id of both public keys; the key is 32
        // bytes under a fixed label.
        val sid = SymmetricRatchet.sessionId(pubA, pubB).copyOf(16)
        return sid to Hkdf.computeHkdf("HMACSHA256", shared, sid, "evbevan-dr1-sk".toByteArray(), 32)
    }

    /**
     * Wraps [payload] in the peer's double-ratchet session. Without one, a published prekey of the
     * peer opens it here (the first messages carry our ephemeral key and the prekey id); without
     * that either, a dr_hello is sent and null lets the caller fall back.
     */
    @Synchronized
    fun drWrap(peerId: String, payload: MessagePayload): MessagePayload? {
        var s = state.drSessions[peerId]
        if (s == null) {
            val pk = state.peerPrekeys[peerId]
            if (pk == null) {
                if (peerId !in state.drPending) scope.launch { startDrHandshake(peerId) }
                return null
            }
            val (ePriv, ePub) = DoubleRatchet.x25519KeyPair()
            val bobPub = B64.dec(pk.pk)
            // A new Alice session from the peer's prekey; it is only stored after the encrypt
            // below.
            val (sid, sk) = drKeys(DoubleRatchet.dh(ePriv, bobPub), ePub, bobPub)
            s = drSession(DoubleRatchet.initAlice(sid, sk, bobPub), peerId, B64.enc(ePub), pk.pkId)
        }
        val st = drState(s)
        // A session that can't send yet (a chain still to come) returns null, and seal falls back.
        if (st.cks == null) return null
        val m = DoubleRatchet.ratchetEncrypt(st, json.encodeToString(MessagePayload.serializer(), payload).toByteArray())
        val next = drSession(st, peerId, s.initEph, s.initPkId)
        // Saved after every encrypt, so the next message uses the next chain key.
        mutate { copy(drSessions = drSessions + (peerId to next)) }
        return MessagePayload(
            type = "dr", drSid = next.sid, drDh = B64.enc(m.header.dh), drPn = m.header.pn, drN = m.header.n,
            drNonce = B64.enc(m.nonce), drData = B64.enc(m.ct),
            drInitEph = s.initEph.takeIf { it.isNotEmpty() }, drPkId = s.initPkId.takeIf { it.isNotEmpty() },
        )
    }

    private suspend fun startDrHandshake(peerId: String) {
        val c = contact(peerId) ?: return
        // A prekey found now is used by the next drWrap, and no hello goes out.
        runCatching { fetchPeerPrekey(peerId, c) }
        if (peerId in state.peerPrekeys) return
        val (priv, pub) = DoubleRatchet.x25519KeyPair()
        // The hello's keys are saved first, so the reply can be matched to them in onDrHello.
        mutate { copy(drPending = drPending + (peerId to DrPending(B64.enc(priv), B64.enc(pub), System.currentTimeMillis()))) }
        sendDrHello(peerId, c, pub)
    }

    /** A peer's dr_hello: the larger public key takes Alice's side, so both ends agree without another round. */
    private suspend fun onDrHello(env: Envelope, from: Contact, theirPub: ByteArray) {
        val pending = state.drPending[from.peerId]
        // Our own hello's keys when we started; a fresh pair when the peer did.
        val (myPriv, myPub) = pending?.let { B64.dec(it.priv) to B64.dec(it.pub) } ?: DoubleRatchet.x25519KeyPair()
        val (sid, sk) = drKeys(DoubleRatchet.dh(myPriv, theirPub), myPub, theirPub)
        // Both ends compare the same two keys with roles swapped, so one becomes Alice and the
        // other Bob.
        val st = if (compareKeys(myPub, theirPub) > 0) DoubleRatchet.initAlice(sid, sk, theirPub)
        else DoubleRatchet.initBob(sid, sk, myPriv, myPub)
        // A replaced session is kept in drPrev, so messages still in flight under it can be
        // opened.
        val old = state.drSessions[from.peerId]
        mutate {
            copy(drSessions = drSessions + (from.peerId to drSession(st, from.peerId)), drPending = drPending - from.peerId,
                drPrev = if (old != null) drPrev + (from.peerId to old) else drPrev)
        }
        // Only the side that didn't start answers, so hellos don't bounce back and forth.
        if (pending == null) sendDrHelloReply(env, from, myPub)
    }

    /** Opens a dr payload with the current session, the previous one, or as Bob from our prekey. */
    @Synchronized
    private fun drUnwrap(peerId: String, p: MessagePayload): MessagePayload {
        // Missing dr fields throw here; handleIncoming turns that into a discarded message.
        val msg = DoubleRatchet.Message(DoubleRatchet.Header(B64.dec(p.drDh!!), p.drPn ?: 0, p.drN ?: 0), B64.dec(p.drNonce!!), B64.dec(p.drData!!))
        val cur = state.drSessions[peerId]
        val prev = state.drPrev[peerId]
        val (s, isCurrent) = when {
            cur != null && cur.sid == p.drSid -> cur to true
            prev != null && prev.sid == p.drSid -> prev to false
            // A first message from the peer's prekey opens a new Bob session even when a current
            // one exists.
            p.drInitEph != null && p.drPkId != null -> bobFromPrekey(p.drInitEph, p.drPkId) to true
            else -> throw GeneralSecurityException("no dr session")
        }
        val st = drState(s)
        val plain = DoubleRatchet.ratchetDecrypt(st, msg)
        // Once the peer answers in a session, the first-message fields are no longer needed.
        val next = drSession(st, peerId).let { if (s.owner == peerId && p.drInitEph == null) it else it.copy(initEph = s.initEph, initPkId = s.initPkId) }
        mutate {
            if (isCurrent) {
                // A current session with another id is displaced into drPrev.
                val replaced = cur != null && cur.sid != next.sid
                copy(drSessions = drSessions + (peerId to next), drPrev = if (replaced) drPrev + (peerId to cur!!) else drPrev)
            } else copy(drPrev = drPrev + (peerId to next))
        }
        return json.decodeFromString(MessagePayload.serializer(), plain.decodeToString())
    }

    private fun bobFromPrekey(initEph: String, pkId: String): DrSession {
        val mine = state.myPrekey ?: throw GeneralSecurityException("no prekey")
        // Only the current or the previous prekey opens; an older one is refused.
        val priv = when (pkId) { mine.id -> mine.priv; mine.prevId -> mine.prevPriv; else -> throw GeneralSecurityException("stale prekey") }
        val bobPriv = B64.dec(priv)
        val bobPub = X25519.publicFromPrivate(bobPriv)
        val eph = B64.dec(initEph)
        val (sid, sk) = drKeys(DoubleRatchet.dh(bobPriv, eph), eph, bobPub)
        // Owner "" marks a session opened as Bob.
        return drSession(DoubleRatchet.initBob(sid, sk, bobPriv, bobPub), "")
    }

    private fun compareKeys(a: ByteArray, b: ByteArray): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            // Bytes compare unsigned: 0x80 counts as more than 0x7f.
            val d = (a[i].toInt() and 0xff) - (b[i].toInt() and 0xff)
            if (d != 0) return d
        }
        // With a common prefix, the longer key is the larger.
        return a.size - b.size
    }

    // ---- Symmetric ratchet ----

    /** Wraps [payload] in the peer's symmetric-ratchet session, or starts its handshake and returns null. */
    @Synchronized
    fun srWrap(peerId: String, payload: MessagePayload): MessagePayload? {
        val s = state.srSessions[peerId]
        if (s == null) {
            // A pending handshake is not started again while waiting for the reply.
            if (peerId !in state.srPending) {
                val (priv, pub) = SymmetricRatchet.x25519KeyPair()
                mutate { copy(srPending = srPending + (peerId to SrPending(B64.enc(priv), B64.enc(pub), System.currentTimeMillis()))) }
                // Without a contact the pending keys are kept but no hello is sent.
                contact(peerId)?.let { c -> scope.launch { startSrHandshake(peerId, c, pub) } }
            }
            return null
        }
        val sid = B64.dec(s.sid)
        // One chain step per message: the message key encrypts, the next chain key replaces the
        // stored one.
        val (mk, nextCk) = SymmetricRatchet.step(B64.dec(s.sendCK))
        val (nonce, ct) = SymmetricRatchet.enc(mk, sid, s.sendN, json.encodeToString(MessagePayload.serializer(), payload).toByteArray())
        // The counter sent below is the one before this increment: the first message carries 0.
        mutate { copy(srSessions = srSessions + (peerId to s.copy(sendCK = B64.enc(nextCk), sendN = s.sendN + 1))) }
        return MessagePayload(type = "sr", srSid = s.sid, srN = s.sendN, srNonce = B64.enc(nonce), srData = B64.enc(ct))
    }

    /** A peer's sr_hello: both ends derive the same chains, the smaller key sending on the left one. */
    private suspend fun onSrHello(env: Envelope, from: Contact, theirPub: ByteArray) {
        val pending = state.srPending[from.peerId]
        val (myPriv, myPub) = pending?.let { B64.dec(it.ephPriv) to B64.dec(it.ephPub) } ?: SymmetricRatchet.x25519KeyPair()
        val sid = SymmetricRatchet.sessionId(myPub, theirPub)
        val (left, right) = SymmetricRatchet.deriveChains(SymmetricRatchet.dh(myPriv, theirPub), sid)
        // The smaller key sends on the left chain, the larger on the right, so each end's send is
        // the other's receive.
        val (send, recv) = if (compareKeys(myPub, theirPub) < 0) left to right else right to left
        mutate {
            copy(srSessions = srSessions + (from.peerId to SrSession(B64.enc(sid), B64.enc(send), B64.enc(recv))),
                srPending = srPending - from.peerId)
        }
        // Only the side that didn't start answers.
        if (pending == null) sendSrHelloReply(env, from, myPub)
    }

    @Synchronized
    private fun srUnwrap(peerId: String, p: MessagePayload): MessagePayload? {
        // A payload for another session id throws, as no session matches.
        val s = state.srSessions[peerId]?.takeIf { it.sid == p.srSid } ?: throw GeneralSecurityException("no sr session")
        val r = SymmetricRatchet.recvKey(B64.dec(s.recvCK), s.recvN, s.skipped.mapValues { B64.dec(it.value) }, p.srN ?: 0)
        // A duplicate returns null; the caller drops it without an error.
        if (r.dup) return null
        // A counter too far ahead, or a key that can't be had, fails the message.
        if (r.error || r.mk == null) throw GeneralSecurityException("sr skip")
        val plain = SymmetricRatchet.dec(r.mk, B64.dec(s.sid), p.srN ?: 0, B64.dec(p.srNonce!!), B64.dec(p.srData!!))
        mutate {
            // Skipped keys are kept so later out-of-order messages still open.
            copy(srSessions = srSessions + (peerId to s.copy(recvCK = B64.enc(r.newRecvCk), recvN = r.newRecvN,
                skipped = r.newSkipped.mapValues { B64.enc(it.value) })))
        }
        return json.decodeFromString(MessagePayload.serializer(), plain.decodeToString())
    }

    // ---- Receiving ----

    private val incomingMutex = Mutex()

    /**
     * One envelope from a node, the socket or the LAN: addressed to us, not seen before, signed by
     * a contact (or by a stranger whose keys the node vouches for and who introduces himself),
     * decrypted, unwrapped, then acted on. It is acked on the node once handled or refused.
     */
    suspend fun handleIncoming(env: Envelope, host: String? = null) = incomingMutex.withLock {
        val id = state.identity ?: return@withLock
        try {
            // Not addressed to us: dropped, though still acked in finally.
            if (env.to != id.peerId) return@withLock
            // A redelivery returns here but is still acked, so the node stops sending it.
            if (!markSeen(env.id)) return@withLock
            val known = contact(env.from) ?: strangerFrom(env, host)
            if (known == null) {
                lastError.value = Loc.msgIgnoredUnknown(env.from.take(8))
                return@withLock
            }
            // A blocked contact's envelope is dropped silently.
            if (known.blocked) return@withLock
            val outer = runCatching {
                json.decodeFromString(MessagePayload.serializer(), CryptoEngine.decryptEnvelope(env, id, known.ed25519Pub).decodeToString())
            }.getOrElse {
                lastError.value = Loc.msgDiscardedCrypto(known.name)
                return@withLock
            }
            val p = when (outer.type) {
                "dr" -> runCatching { drUnwrap(known.peerId, outer) }.getOrElse { lastError.value = Loc.msgDiscardedCrypto(known.name); return@withLock }
                "sr" -> runCatching { srUnwrap(known.peerId, outer) ?: return@withLock }.getOrElse { lastError.value = Loc.msgDiscardedCrypto(known.name); return@withLock }
                else -> outer
            }
            // Someone not in the contacts gets through only with an intro, a move offer, group
            // traffic or a linked-device payload.
            if (contact(known.peerId) == null && p.type != "intro" && p.type != "move_offer" && !fromGroupPeer(known.peerId, p) && !fromLinkedPeer(known.peerId, p)) {
                lastError.value = Loc.msgIgnoredUnknown(env.from.take(8))
                return@withLock
            }
            // Unread is counted before and after, so only a new unread message rings.
            val unread = state.messages.count { !it.outgoing && !it.read }
            onPayload(env, known, p)
            // A new message rings for its own conversation; the other notifications are posted again silently.
            if (state.messages.count { !it.outgoing && !it.read } > unread) UnreadNotifier.resync(appContext, p.groupId ?: known.peerId)
        } finally {
            // Only envelopes fetched from a node (host given) are acked; the ack runs after
            // returns and throws alike.
            if (host != null) ackRemote(id, host, env.id)
        }
    }

    /** Keeps the ids of the last messages, in memory and in the state, so a redelivery is dropped. */
    private fun markSeen(envId: String): Boolean {
        // The in-memory set catches repeats in this run; recentSeen catches them after a restart.
        synchronized(seenIds) { if (!seenIds.add(envId)) return false }
        if (envId in state.recentSeen) return false
        // Keeps the last 2000 ids; the oldest fall off first.
        mutate { copy(recentSeen = (recentSeen + envId).takeLast(2000)) }
        return true
    }

    /** A sender we don't know: only the node's word for his keys, checked against his peerId, lets his intro in. */
    private suspend fun strangerFrom(env: Envelope, host: String?): Contact? {
        // Without a host, the favourite node is asked; no nodes means no stranger.
        val h = host ?: hosts().firstOrNull() ?: return null
        val keys = runCatching { rc.lookup(h, env.from) }.getOrNull() ?: return null
        // The node's answer must name the sender and its keys must hash to the sender's id.
        if (keys.peerId != env.from || CryptoEngine.peerIdFor(keys.x25519Pub, keys.ed25519Pub) != env.from) return null
        // A provisional contact named by the first 8 characters of the id; it is not stored here.
        return Contact(env.from, env.from.take(8), keys.x25519Pub, keys.ed25519Pub)
    }

    private suspend fun onPayload(env: Envelope, c: Contact, p: MessagePayload) {
        // Group payloads first, then linked-device ones; only the rest are one-to-one.
        if (p.groupId != null) return onGroupPayload(env, c, p)
        if (fromLinkedPeer(c.peerId, p)) return onLinkedPayload(c, p)
        val from = c.peerId
        val now = System.currentTimeMillis()
        when (p.type) {
            "intro" -> {
                val card = p.card ?: return
                // The card must carry the very keys the envelope was checked with.
                if (card.peerId != from || card.x25519Pub != c.x25519Pub || card.ed25519Pub != c.ed25519Pub) return
                // Read before the upsert, which is what makes the contact known.
                val isNew = contact(from) == null
                upsertContact(c.copy(name = p.text ?: card.name, rendezvous = card.rendezvous, avatar = p.avatar ?: c.avatar,
                    avatarHash = p.avatarHash ?: c.avatarHash, appVersion = p.appVersion, caps = p.caps ?: c.caps, lastSeen = now))
                if (isNew) {
                    lastError.value = Loc.contactAdded(p.text ?: card.name)
                    awardPromoPoints(PromoAction.ADDED_AS_CONTACT)
                    // A new contact gets our own intro back.
                    state.identity?.let { sendIntro(it, contact(from)!!) }
                }
            }
            "profile_request" -> if (p.avatarHash != avatarHashOf(state.avatar)) state.identity?.let { sendIntro(it, c) }
            "dr_hello" -> p.drEph?.let { onDrHello(env, c, B64.dec(it)) }
            "sr_hello" -> p.srEph?.let { onSrHello(env, c, B64.dec(it)) }
            "typing" -> setTypingFrom(from)
            "presence" -> upsertContact(c.copy(lastSeen = now))
            "presence_req" -> sendPresence(c)
            "receipt" -> {
                val ids = p.ids.orEmpty().toSet()
                // Any receipt means delivered; a "read" kind also marks read.
                val read = p.kind == "read"
                mutate {
                    // Only our outgoing messages to that peer change; deliveredAt keeps its first
                    // value.
                    copy(messages = messages.map { m ->
                        if (m.id in ids && m.outgoing && m.peerId == from) m.copy(sent = true, delivered = true, deliveredAt = m.deliveredAt ?: now,
                            read = m.read || read, readAt = if (read) now else m.readAt) else m
                    })
                }
            }
            "edit" -> mutate {
                // An edit changes only a message that peer sent us.
                copy(messages = messages.map { if (it.id == p.msgId && it.peerId == from && !it.outgoing) it.copy(text = p.text, edited = true) else it })
            }
            "delete" -> {
                val ids = p.ids.orEmpty().toSet()
                mutate { copy(messages = messages.filterNot { it.id in ids && it.peerId == from && !it.outgoing }) }
            }
            "react" -> mutate {
                // An empty or missing text removes the peer's reaction.
                copy(messages = messages.map { m ->
                    if (m.id == p.msgId && m.peerId == from) m.copy(reactions = if (p.text.isNullOrEmpty()) m.reactions - from else m.reactions + (from to p.text)) else m
                })
            }
            "pin" -> {
                val msgId = p.ids?.firstOrNull() ?: return
                // Without a TTL, a pin lasts 24 hours (86_400_000 ms).
                mutate { copy(pinnedMessages = pinnedMessages + (from to PinnedInfo(msgId, now + (p.ttlMs ?: 86_400_000L), from, p.text ?: ""))) }
            }
            "unpin" -> if (state.pinnedMessages[from]?.msgId in p.ids.orEmpty()) mutate { copy(pinnedMessages = pinnedMessages - from) }
            "nudge", "played", "live_loc" -> onMediaPayload(c, p)
            "call_offer", "call_answer", "call_ice", "call_end" -> onCallSignal(c, p)
            "p2p_offer", "p2p_answer", "p2p_ice" -> onXferSignal(c, p)
            "story", "story_delete", "story_seen", "story_react", "story_reply" -> onStoryPayload(env, c, p)
            "coin_addr_req" -> answerCoinAddress(c, p.coin ?: "BTC")
            "coin_addr" -> p.text?.let { coinAddresses.value = coinAddresses.value + (from to ((p.coin ?: "BTC") to it)) }
            "btc_sent" -> mutate {
                copy(messages = messages + StoredMessage(id = env.id, peerId = from, outgoing = false, sentAt = env.sentAt,
                    type = p.type, btcSats = p.btcSats, btcAmountText = btcTipText(p.coin, p.btcSats), coinSymbol = p.coin, coinAmount = p.coinAmount))
            }
            // The old phone's state, for the code this phone shows; one offer at a time.
            "move_offer" -> if (state.moveIncoming && p.text == state.moveCode && moveState.value != "sending") {
                // A missing key, nonce or file id returns before moveState changes.
                val (key, nonce, fileId) = Triple(p.key ?: return, p.nonce ?: return, p.fileId ?: return)
                moveState.value = "sending"
                scope.launch { acceptMoveOffer(p, key, nonce, fileId) }
            }
            "text", "contact", "file" -> {
                val msg = StoredMessage(
                    id = env.id, peerId = from, outgoing = false, sentAt = env.sentAt, type = p.type, text = p.text,
                    fileId = p.fileId, fileKey = p.key, fileNonce = p.nonce, fileName = p.name, fileMime = p.mime, fileSize = p.size,
                    fileHost = p.host, kind = p.kind, thumb = p.thumb, durationMs = p.durationMs, sticker = p.sticker == true,
                    replyTo = p.replyTo, linkUrl = p.linkUrl, linkTitle = p.linkTitle, linkImage = p.linkImage,
                    expireAt = p.ttlMs?.let { now + it },
                    cardPeerId = p.card?.peerId, cardName = p.card?.name, cardX25519 = p.card?.x25519Pub,
                    cardEd25519 = p.card?.ed25519Pub, cardAvatar = if (p.card != null) p.avatar else null,
                )
                mutate { copy(messages = messages + msg) }
                mirrorToWeb(msg)
                // Delivery receipts are batched per peer and sent by flushReceiptBatches.
                synchronized(recvBatch) { recvBatch.getOrPut(from) { mutableListOf() } += env.id }
                scope.launch { flushReceiptBatches() }
            }
        }
    }

    private fun upsertContact(c: Contact) = mutate {
        // Replaces the whole contact, or appends it when new.
        copy(contacts = if (contacts.any { it.peerId == c.peerId }) contacts.map { if (it.peerId == c.peerId) c else it } else contacts + c)
    }

    /** Delivery receipts, collected per peer and sent in one signal. */
    private val recvBatch = HashMap<String, MutableList<String>>()

    suspend fun flushRecvBatch() {
        // The batch is copied and cleared under the lock, and sent outside it.
        val batch = synchronized(recvBatch) { HashMap(recvBatch).also { recvBatch.clear() } }
        for ((peerId, ids) in batch) {
            // A peer deleted meanwhile is skipped; its receipts are dropped.
            val c = contact(peerId) ?: continue
            runCatching { sendEphemeral(peerId, c.x25519Pub, MessagePayload(type = "receipt", ids = ids)) }
        }
    }

    /** Tells the peer that the chat was seen, once per message; a group's messages are only marked here. Its notification goes. */
    fun markRead(peerId: String) {
        val c = contact(peerId)
        // Neither a contact nor a group: nothing is marked.
        if (c == null && group(peerId) == null) return
        val unread = state.messages.filter { it.peerId == peerId && !it.outgoing && !it.read }
        if (unread.isEmpty()) return
        val ids = unread.map { it.id }.toSet()
        mutate { copy(messages = messages.map { if (it.id in ids) it.copy(read = true) else it }) }
        scope.launch { UnreadNotifier.resync(appContext) }
        // Only a contact gets a read receipt; a group's messages are marked here only.
        if (c != null) scope.launch { runCatching { sendEphemeral(peerId, c.x25519Pub, MessagePayload(type = "receipt", kind = "read", ids = ids.toList())) } }
    }

    /** Who is typing, until when. */
    data class Typing(val until: Long)

    val typingPeers = MutableStateFlow<Map<String, Typing>>(emptyMap())

    fun setTypingFrom(peerId: String) {
        /**
         * Typing shows for 6 s after the last signal.
         */
        typingPeers.value = typingPeers.value + (peerId to Typing(System.currentTimeMillis() + 6_000))
    }

    /**
     * The first 16 hex characters of SHA-256, i.e. its first 64 bits.
     */
    fun avatarHashOf(avatar: String?): String? = avatar?.let { CryptoEngine.sha256Hex(it.toByteArray()).take(16) }

    fun myAppVersion(): String? = BuildConfig.VERSION_NAME

    fun myCaps(): List<String> = listOf("dr1", "sr1", "btc", "coins", "story_video")

    suspend fun purgeExpiredMessages() {
        val now = System.currentTimeMillis()
        // A message without expireAt never expires; the state is written only when something goes.
        if (state.messages.any { (it.expireAt ?: Long.MAX_VALUE) <= now }) {
            mutate { copy(messages = messages.filter { (it.expireAt ?: Long.MAX_VALUE) > now }) }
        }
    }

    /** What earns promo points, and how many; the claims wait in the state until a ledger node takes them. */
    enum class PromoAction(val points: Int) { MESSAGE_SENT(2), MEDIA_SENT(5), CONTACT_ADDED(10), ADDED_AS_CONTACT(10), SHARE_SENT(5), APP_UPDATED(25), GROUP_CREATED(10), STORY_PUBLISHED(10), NEWS_OPENED(2), CALL_MADE(5) }

    /** Counts the points here at once and queues their claim; the promo is for wallet holders, as its tab. */
    fun awardPromoPoints(action: PromoAction) {
        // Without a wallet no points are counted or claimed.
        if (state.btcMnemonic == null) return
        val day = promoDay()
        mutate {
            // Today's count restarts at the action's points when the day changed: 30 yesterday
            // plus a call today gives 5.
            copy(promoPendingClaims = promoPendingClaims + action.name.lowercase(), promoPoints = promoPoints + action.points,
                promoPointsToday = (if (promoDayEpoch == day) promoPointsToday else 0) + action.points, promoDayEpoch = day)
        }
        promoFlash.value = PromoFlash(randomId("promo"), action.points)
    }

    // ---- Contacts and conversations ----

    /** Conversation id of the notes kept on this device only. */
    const val SELF_NOTES = "self:notes"

    val pendingInvite = MutableStateFlow<String?>(null)

    /** This identity as a card: "dicra:" and the card's JSON in base64url, the text of the QR and of a pasted card. */
    fun myCardText(): String? {
        val id = state.identity ?: return null
        val card = ContactCard(id.peerId, state.displayName, id.xPub, id.edPub, hosts())
        // Base64url without padding, so the text fits a link and a QR.
        return CARD_PREFIX + B64.encUrlNoPad(json.encodeToString(ContactCard.serializer(), card).toByteArray())
    }

    /** Reads a card from its text or from an invite link that ends in one; null when it isn't one. */
    fun parseCard(text: String): ContactCard? = runCatching {
        // Without the prefix the whole text is kept; what follows the last '#' is then taken, so a
        // link with a fragment works too.
        val body = text.trim().substringAfterLast(CARD_PREFIX).substringAfterLast('#')
        // The URL decoder accepts the missing padding.
        json.decodeFromString(ContactCard.serializer(), java.util.Base64.getUrlDecoder().decode(body).decodeToString())
    }.getOrNull()

    /** An invite link's card, only when its id is the hash of its keys. */
    fun peekInvite(token: String): ContactCard? =
        parseCard(token)?.takeIf { CryptoEngine.peerIdFor(it.x25519Pub, it.ed25519Pub) == it.peerId }

    fun confirmInvite(token: String) {
        val card = peekInvite(token) ?: return
        scope.launch { addContactFromCard(card) }
    }

    private fun updateContact(peerId: String, f: Contact.() -> Contact) = mutate {
        copy(contacts = contacts.map { if (it.peerId == peerId) it.f() else it })
    }

    fun setMuted(peerId: String, muted: Boolean) = updateContact(peerId) { copy(muted = muted) }
    fun setBlocked(peerId: String, blocked: Boolean) = updateContact(peerId) { copy(blocked = blocked) }
    fun setArchived(peerId: String, archived: Boolean) = updateContact(peerId) { copy(archived = archived) }
    fun markVerified(peerId: String, verified: Boolean) = updateContact(peerId) { copy(verified = verified) }

    fun isChatLocked(id: String): Boolean = id in state.lockedChats
    fun setChatLocked(id: String, locked: Boolean) = mutate {
        // distinct keeps a chat from being locked twice.
        copy(lockedChats = if (locked) (lockedChats + id).distinct() else lockedChats - id)
    }

    /** [ms] 0 turns disappearing messages off for the conversation. */
    fun setDisappearing(convId: String, ms: Long) = mutate {
        // Zero or less removes the entry.
        copy(disappearing = if (ms > 0) disappearing + (convId to ms) else disappearing - convId)
    }

    fun saveDraft(convId: String, text: String) {
        // Unchanged text writes nothing.
        if ((state.drafts[convId] ?: "") == text) return
        mutate { copy(drafts = if (text.isBlank()) drafts - convId else drafts + (convId to text)) }
    }

    /** Decoded images of notes and chats, dropped when a chat closes. */
    val mediaCache = HashMap<String, ImageBitmap?>()
    fun clearMediaMemoryCache() = synchronized(mediaCache) { mediaCache.clear() }

    fun clearChat(convId: String) = mutate {
        // Removes the conversation's messages, its pin and its draft, but not the contact.
        copy(messages = messages.filter { it.peerId != convId }, pinnedMessages = pinnedMessages - convId, drafts = drafts - convId)
    }

    /** Removes the contact with its messages and sessions; a later message from it counts as a stranger's. */
    fun deleteChat(peerId: String) {
        // Two writes: the chat first, then the contact and its sessions.
        clearChat(peerId)
        mutate {
            copy(contacts = contacts.filter { it.peerId != peerId }, drSessions = drSessions - peerId, drPrev = drPrev - peerId,
                drPending = drPending - peerId, srSessions = srSessions - peerId, srPending = srPending - peerId,
                peerPrekeys = peerPrekeys - peerId, lockedChats = lockedChats - peerId, disappearing = disappearing - peerId)
        }
    }

    fun pinnedFor(convId: String): PinnedInfo? =
        state.pinnedMessages[convId]?.takeIf { it.expireAt > System.currentTimeMillis() }

    fun pin(peerId: String, m: StoredMessage, ttlMs: Long) {
        val c = contact(peerId) ?: return
        // The preview is the first 80 characters of the text.
        val preview = m.text.orEmpty().take(80)
        // The pin is ours, so the pinner is our own peer id.
        mutate { copy(pinnedMessages = pinnedMessages + (peerId to PinnedInfo(m.id, System.currentTimeMillis() + ttlMs, state.identity?.peerId ?: "", preview))) }
        scope.launch { pinMessage(c, m.id, preview, ttlMs) }
    }

    fun unpin(peerId: String, msgId: String) {
        val c = contact(peerId) ?: return
        mutate { copy(pinnedMessages = pinnedMessages - peerId) }
        scope.launch { unpinMessage(c, msgId) }
    }

    fun searchMessages(query: String, convId: String): List<StoredMessage> =
        if (query.isBlank()) emptyList()
        else state.messages.filter { it.peerId == convId && it.text?.contains(query, ignoreCase = true) == true }

    fun react(peerId: String, msgId: String, emoji: String?) {
        val c = contact(peerId) ?: return
        val me = state.identity?.peerId ?: return
        mutate {
            copy(messages = messages.map { m ->
                if (m.id == msgId) m.copy(reactions = if (emoji == null) m.reactions - me else m.reactions + (me to emoji)) else m
            })
        }
        // A removed reaction travels as "", which the peer reads as removal.
        scope.launch { sendReaction(c, MessagePayload(type = "react", msgId = msgId, text = emoji ?: "")) }
    }

    fun editOwn(peerId: String, msgId: String, text: String) {
        val c = contact(peerId) ?: return
        if (text.isBlank()) return
        // Only our own messages can be edited.
        mutate { copy(messages = messages.map { if (it.id == msgId && it.outgoing) it.copy(text = text, edited = true) else it }) }
        scope.launch { editMessage(peerId, c, msgId, text) }
    }

    /** Deletes a message here, and on the peer's phone too when it is ours and [everyone] is asked. */
    fun deleteMessage(peerId: String, m: StoredMessage, everyone: Boolean) {
        // The local delete happens even when the contact is gone.
        mutate { copy(messages = messages.filter { it.id != m.id }) }
        val c = contact(peerId) ?: return
        if (everyone && m.outgoing) scope.launch { deleteMessageForEveryone(peerId, c, m.id) }
    }

    fun sendText(peerId: String, text: String, replyTo: String?) {
        if (text.isBlank()) return
        scope.launch { sendTextBody(peerId, text.trim(), replyTo, null) }
    }

    /** Shared text goes out as a message, each shared file as a file. */
    fun sendShare(peerId: String, share: Share) {
        share.text?.let { sendText(peerId, it, null) }
        // Each file is its own coroutine; they may arrive in any order.
        share.uris.forEach { u -> scope.launch { sendUri(peerId, Uri.parse(u), null, share.mime) } }
        awardPromoPoints(PromoAction.SHARE_SENT)
    }

    fun notifyTypingTo(peerId: String) {
        val c = contact(peerId) ?: return
        scope.launch { notifyTyping(peerId, c, "text") }
    }

    fun selfBlobDir(): File = File(appContext.filesDir, "self").also { it.mkdirs() }

    fun addSelfNote(text: String) {
        if (text.isBlank()) return
        val now = System.currentTimeMillis()
        mutate {
            copy(messages = messages + StoredMessage(id = randomId("sn_"), peerId = SELF_NOTES, outgoing = true, sentAt = now,
                sent = true, delivered = true, read = true, type = "text", text = text.trim()))
        }
    }

    fun deleteSelfNote(m: StoredMessage) {
        // The note's blob goes first, then the message.
        m.fileId?.let { File(selfBlobDir(), it).delete() }
        mutate { copy(messages = messages.filter { it.id != m.id }) }
    }

    fun selfNoteImage(m: StoredMessage): ByteArray? = runCatching {
        // A missing file, key or nonce gives null.
        CryptoEngine.decryptBlob(File(selfBlobDir(), m.fileId!!).readBytes(), m.fileKey!!, m.fileNonce!!)
    }.getOrNull()

    // ---- Media ----

    /** Percent of the file now going up or down; null when none is. */
    val transferPct = MutableStateFlow<Int?>(null)
    /** The live locations this phone shares, by conversation: when each ends. */
    val liveLocations = MutableStateFlow<Map<String, Long>>(emptyMap())
    private val liveJobs = HashMap<String, Pair<Job, String>>()
    /** Peers whose nudge just arrived, for the open chat's snackbar. */
    val nudges = MutableSharedFlow<String>(extraBufferCapacity = 8)
    private val translations = ConcurrentHashMap<String, String>()
    private const val MAX_GIF_BLOBS = 64

    fun group(id: String): Group? = state.groups.firstOrNull { it.id == id }

    fun gifBlobDir(): File = File(appContext.filesDir, "gif-cache").also { it.mkdirs() }
    fun gifViewDir(): File = File(appContext.cacheDir, "gif-view").also { it.mkdirs() }
    fun p2pBlobDir(): File = File(appContext.filesDir, "p2p").also { it.mkdirs() }

    /** Keeps the newest GIF blobs only, so the local copies never grow without bound. */
    fun trimGifBlobs() {
        // Sorted by modification time; everything after the newest 64 is deleted.
        gifBlobDir().listFiles()?.sortedByDescending { it.lastModified() }?.drop(MAX_GIF_BLOBS)?.forEach { it.delete() }
    }

    /** Files travel through the nodes, which take up to 25 MiB. */
    fun maxFileBytesFor(peerId: String): Long = 26_214_400L

    /** Uploads to the first node that takes the ciphertext, trying each in turn: (fileId, host). */
    suspend fun uploadWithFailover(ciphertext: ByteArray): Pair<String, String> {
        // No hosts at all throws this "no nodes" error.
        var last: Exception = IllegalStateException("no nodes")
        try {
            for (h in hosts()) {
                try {
                    return rc.uploadFile(h, ciphertext) { transferPct.value = it } to h
                } catch (e: Exception) {
                    // A cancellation is rethrown, so a cancelled upload isn't taken for a node
                    // failure.
                    if (e is CancellationException) throw e
                    last = e
                }
            }
        } finally { transferPct.value = null }
        throw last
    }

    /**
     * The plain bytes of a file message: this phone's own copy first (self notes, kept GIFs,
     * peer-to-peer blobs), else the message's node, then with [viaRelay] the other nodes.
     */
    suspend fun downloadAndDecryptFile(m: StoredMessage, viaRelay: Boolean = true): ByteArray = withContext(Dispatchers.IO) {
        val id = m.fileId ?: throw IllegalStateException("no file")
        // Own copies are looked for in this order: notes, GIFs, peer-to-peer blobs.
        val local = listOf(selfBlobDir(), gifBlobDir(), p2pBlobDir()).map { File(it, id) }.firstOrNull { it.isFile }
        val ct = local?.readBytes() ?: run {
            var last: Exception = IllegalStateException("no nodes")
            // The message's node first; without viaRelay only that one is tried.
            val from = (listOfNotNull(m.fileHost) + if (viaRelay) hosts() else emptyList()).distinct()
            try {
                for (h in from) {
                    try { return@run rc.downloadFile(h, id) { transferPct.value = it } }
                    catch (e: Exception) { if (e is CancellationException) throw e; last = e }
                }
            } finally { transferPct.value = null }
            throw last
        }
        // A GIF from a node is kept locally for later views.
        if (local == null && m.fileMime == "image/gif") saveGifBlob(id, ct)
        // A missing key or nonce throws here.
        CryptoEngine.decryptBlob(ct, m.fileKey!!, m.fileNonce!!)
    }

    /** Decrypts into [dir] as media-<id>, a name purgeMediaCache clears; the file's extension stays. */
    suspend fun decryptToCacheFile(m: StoredMessage, dir: File): File = withContext(Dispatchers.IO) {
        // Extensions of 1 to 8 characters are kept: "clip.mp4" gives ".mp4", a name without a dot
        // gives "".
        val ext = m.fileName?.substringAfterLast('.', "")?.takeIf { it.length in 1..8 }?.let { ".$it" } ?: ""
        // Characters outside letters, digits, '_' and '-' become '_', so the id can't leave [dir].
        val f = File(dir, "media-" + m.id.replace(Regex("[^A-Za-z0-9_-]"), "_") + ext)
        // An existing file is reused without downloading again.
        if (!f.isFile) writeAtomic(f, downloadAndDecryptFile(m))
        f
    }

    suspend fun gifPlayableFile(m: StoredMessage): File = withContext(Dispatchers.IO) {
        val f = File(gifViewDir(), "${m.id}.gif")
        if (!f.isFile) writeGifPlayableFile(f, downloadAndDecryptFile(m))
        f
    }

    /** [keepOriginal] (a sticker, or its forward) tries the very blob peer to peer first; the nodes carry it otherwise. */
    suspend fun sendFile(
        peerId: String, name: String, mime: String, bytes: ByteArray, kind: String?, thumb: String?, durationMs: Long?,
        replyTo: String? = null, sticker: Boolean = false, keepOriginal: Boolean = false,
    ) = if (group(peerId) != null) sendGroupFile(peerId, name, mime, bytes, kind, thumb, durationMs, replyTo, sticker)
        else sendFileBody(bytes, name, mime, peerId, kind, thumb, durationMs, sticker, replyTo, preferP2p = keepOriginal)

    /** Reads a picked or shared file and sends it as it is, with a small preview for an image. */
    suspend fun sendUri(peerId: String, uri: Uri, replyTo: String?, mimeHint: String? = null, resolver: android.content.ContentResolver = appContext.contentResolver): Unit = withContext(Dispatchers.IO) {
        val name = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: Loc.file
        // The resolver's type first, then a hint without a wildcard, then the extension, then a
        // generic binary type.
        val mime = resolver.getType(uri) ?: mimeHint?.takeIf { '*' !in it }
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase()) ?: "application/octet-stream"
        val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            ?: run { lastError.value = Loc.couldNotReadFile; return@withContext }
        val limit = maxFileBytesFor(peerId)
        // The limit shows in MiB: 26_214_400 gives 25.
        if (bytes.size > limit) { lastError.value = Loc.fileTooBigMb((limit / 1024 / 1024).toInt()); return@withContext }
        val kind = MediaUtils.kindForMime(mime)
        sendFile(peerId, name, mime, bytes, kind, if (kind == "image") MediaUtils.imageThumb(bytes) else null, null, replyTo)
    }

    /** Sends where this phone is: the coordinates, the map link and its picture. */
    fun sendCurrentLocation(convId: String, replyTo: String?) {
        scope.launch {
            val loc = loadLastLocation(appContext) ?: run { lastError.value = Loc.locationUnavailable; return@launch }
            // Locale.US keeps the decimal point a dot whatever the phone's language.
            val text = "📍 " + String.format(java.util.Locale.US, "%.5f, %.5f", loc.latitude, loc.longitude)
            val preview = LinkPreview.Preview(StaticMap.osmUrl(loc.latitude, loc.longitude), Loc.criticalLocationTitle, loadLocationThumb(loc))
            if (group(convId) != null) sendGroupText(convId, text, replyTo, preview) else sendTextBody(convId, text, replyTo, preview)
        }
    }

    /** Shares the location every minute for [minutes]; the first update goes at once. */
    fun startLiveLocation(convId: String, minutes: Int) {
        // Long arithmetic: 30 minutes is 1_800_000 ms.
        val until = System.currentTimeMillis() + minutes * 60_000L
        val msgId = randomId("live")
        synchronized(liveJobs) {
            // One live location per conversation; a new one cancels the previous job.
            liveJobs.remove(convId)?.first?.cancel()
            liveLocations.value = liveLocations.value + (convId to until)
            liveJobs[convId] = scope.launch {
                runLiveLocation(until, msgId, convId) {
                    loadLastLocation(appContext)?.let { Triple(it.latitude, it.longitude, Loc.criticalLocationTitle) }
                }
            } to msgId
        }
    }

    /** Ends a live location; unless [silent], the peer learns it ended. */
    fun stopLiveLocation(convId: String, silent: Boolean = false) {
        // Removed under the lock; nothing running means nothing to do.
        val (job, msgId) = synchronized(liveJobs) {
            liveLocations.value = liveLocations.value - convId
            liveJobs.remove(convId)
        } ?: return
        // The last place stays, rewritten as a plain text message.
        state.messages.firstOrNull { it.id == msgId }?.let { m -> upsertLive(convId, msgId, true, false, m.text.orEmpty(), m.linkUrl, m.linkImage) }
        if (!silent) contact(convId)?.let { c ->
            scope.launch { runCatching { sendControl(c.peerId, c.x25519Pub, MessagePayload(type = "live_loc", msgId = msgId, ttlMs = 0)) } }
        }
        job.cancel()
    }

    suspend fun upsertLiveLocation(convId: String, msgId: String, live: Boolean, text: String, linkUrl: String?, linkImage: String?, until: Long) =
        upsertLive(convId, msgId, true, live && until > System.currentTimeMillis(), text, linkUrl, linkImage)

    /** A live location is one message that each update rewrites; once over it stays as the last place. */
    private fun upsertLive(convId: String, msgId: String, outgoing: Boolean, live: Boolean, text: String, linkUrl: String?, linkImage: String?) = mutate {
        val old = messages.firstOrNull { it.id == msgId && it.peerId == convId }
        // An empty text keeps the previous one; a location no longer live turns into text.
        val m = (old ?: StoredMessage(id = msgId, peerId = convId, outgoing = outgoing, sentAt = System.currentTimeMillis(), sent = outgoing, type = "live_loc"))
            .copy(type = if (live) "live_loc" else "text", text = text.ifEmpty { old?.text }, linkUrl = linkUrl ?: old?.linkUrl, linkImage = linkImage ?: old?.linkImage)
        // Compared by identity, so exactly the found message is replaced.
        copy(messages = if (old == null) messages + m else messages.map { if (it === old) m else it })
    }

    /** Nudges, played receipts and live locations from a contact. */
    private suspend fun onMediaPayload(c: Contact, p: MessagePayload) {
        val now = System.currentTimeMillis()
        when (p.type) {
            "nudge" -> {
                // A "calling" nudge only wakes the phone for the call offer that follows it.
                if (state.doNotDisturb || p.kind == "calling") return
                logNudge(c.peerId, false, p.kind == "critical")
                fanNudgeNow(c)
                Nudge.play(appContext, p.kind == "critical")
                nudges.emit(c.peerId)
            }
            "played" -> {
                val ids = p.ids.orEmpty().toSet()
                // Marks our outgoing messages played by that peer, with the time.
                mutate { copy(messages = messages.map { if (it.id in ids && it.outgoing && it.peerId == c.peerId) it.copy(playedBy = it.playedBy + (c.peerId to now)) else it }) }
            }
            "live_loc" -> {
                val msgId = p.msgId ?: return
                // A positive TTL means still live.
                upsertLive(c.peerId, msgId, false, (p.ttlMs ?: 0) > 0, p.text.orEmpty(), p.linkUrl, p.linkImage)
            }
        }
    }

    private fun logNudge(peerId: String, outgoing: Boolean, critical: Boolean, senderName: String? = null) = mutate {
        copy(messages = messages + StoredMessage(id = randomId("nudge"), peerId = peerId, outgoing = outgoing, sentAt = System.currentTimeMillis(),
            sent = outgoing, read = outgoing, type = "nudge", kind = if (critical) "critical" else null, senderName = senderName))
    }

    /** A nudge to a contact, or a critical alert that rings even on silent; both are logged in the chat. */
    fun nudge(peerId: String, critical: Boolean = false) {
        val c = contact(peerId) ?: return
        logNudge(peerId, true, critical)
        // The nudge is logged before it is sent, whether or not it arrives.
        scope.launch { if (critical) sendCriticalNudge(peerId, c) else sendNudge(peerId, c) }
    }

    /** A flash shows once: it is marked seen here and its sender is told. */
    fun markFlashViewed(m: StoredMessage) {
        mutate { copy(messages = messages.map { if (it.id == m.id) it.copy(flashViewed = true) else it }) }
        notifyPlayed(m)
    }

    /** Tells the sender that a voice note or a flash of theirs was played. */
    fun notifyPlayed(m: StoredMessage) {
        if (m.outgoing) return
        val payload = MessagePayload(type = "played", ids = listOf(m.id))
        scope.launch {
            // In a group the played notice goes to the member who sent it, else to the contact.
            val g = m.groupId?.let(::group)
            if (g != null) g.members.firstOrNull { it.peerId == m.senderId }?.let { notifyPlayedSender(it, payload) }
            else contact(m.peerId)?.let { notifyPlayedContact(it, payload) }
        }
    }

    fun setAutoTranslate(convId: String, cfg: TranslateConfig?) = mutate {
        copy(autoTranslate = if (cfg == null) autoTranslate - convId else autoTranslate + (convId to cfg))
    }

    /** A received text in the conversation's language, as the node translates it; null when no node can. */
    suspend fun translate(m: StoredMessage, cfg: TranslateConfig): String? {
        // Translations are cached in memory by message id.
        translations[m.id]?.let { return it }
        val text = m.text ?: return null
        for (h in hosts()) {
            // The first node that answers ends the search, even with no translation in it.
            val r = runCatching { rc.translate(h, cfg.from, cfg.to, listOf(text)) }.getOrNull() ?: continue
            return r.translations.firstOrNull()?.also { translations[m.id] = it }
        }
        return null
    }

    // ---- GIFs and stickers (Klipy, through the node) ----

    val klipyAssetCache = ConcurrentHashMap<String, ByteArray>()
    val klipyInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val klipyPrefetchGate = Semaphore(4)
    private val klipyPrefetchJob = SupervisorJob()
    val klipyImageLoader: ImageLoader by lazy { ImageLoader.Builder(appContext).okHttpClient(http).build() }

    suspend fun fetchKlipy(category: KlipyCategory, action: KlipyAction, query: String? = null, page: Int = 1): KlipyPageData? {
        for (h in hosts()) {
            val r = runCatching { rc.fetchKlipy(h, category, action, query, page) }.getOrNull() ?: continue
            // Without a configured asset host the page is returned as the node gave it.
            val cdn = state.klipyAssetHost ?: return r
            return r.copy(data = r.data.map { it.copy(file = it.file.movedTo(cdn)) })
        }
        return null
    }

    /** Points Klipy's asset URLs at [host], the setting that keeps a run on this machine. */
    private fun KlipyFileBuckets.movedTo(host: String): KlipyFileBuckets {
        // Only scheme, host and port change; the asset's path stays.
        fun KlipyAsset.m() = copy(url = host.trimEnd('/') + url.toHttpUrl().encodedPath)
        fun KlipyBucket.m() = copy(gif = gif?.m(), webp = webp?.m(), jpg = jpg?.m(), mp4 = mp4?.m(), webm = webm?.m(), png = png?.m())
        return copy(hd = hd?.m(), md = md?.m(), sm = sm?.m(), xs = xs?.m())
    }

    /**
     * Picks an asset of at most 4 MiB for sending.
     */
    fun pickKlipyAsset(item: KlipyItem): KlipyAsset? = item.file.sendAsset(4L * 1024 * 1024)

    suspend fun downloadKlipyAsset(url: String): ByteArray = klipyAssetCache[url] ?: fetchKlipyBytes(url)

    fun klipyThumb(item: KlipyItem, bytes: ByteArray?): String? = bytes?.let(MediaUtils::imageThumb)

    fun cacheKlipyAsset(url: String, bytes: ByteArray) {
        // At 48 entries one is dropped: whichever key the map yields first, not necessarily the
        // oldest.
        if (klipyAssetCache.size >= 48) klipyAssetCache.keys.firstOrNull()?.let(klipyAssetCache::remove)
        klipyAssetCache[url] = bytes
    }

    fun prefetchKlipyAssets(items: List<KlipyItem>) =
        prefetchKlipyAssets(CoroutineScope(scope.coroutineContext + Job(klipyPrefetchJob)), items.mapNotNull { pickKlipyAsset(it)?.url })

    fun stopKlipyPrefetch() = klipyPrefetchJob.cancelChildren()

    fun sendSticker(peerId: String, item: KlipyItem, replyTo: String?, isSticker: Boolean) {
        scope.launch { sendStickerBody(item, peerId, replyTo, isSticker) }
    }

    // ---- Identity and settings ----

    /** Host to node country code (or "LAN", or "" when none was found), so each lookup runs once. */
    val geoCache = ConcurrentHashMap<String, String>()
    val autoBackupLastAt = MutableStateFlow(0L)
    val autoBackupError = MutableStateFlow<String?>(null)
    private val BACKUP_MAGIC = "VSB1".toByteArray()

    /** A new name goes to every contact at once as our profile. */
    fun setDisplayName(name: String) {
        if (name.isBlank()) return
        mutate { copy(displayName = name.trim()) }
        broadcastMyProfile()
    }

    suspend fun applyAvatar(data: String): Boolean {
        mutate { copy(avatar = data) }
        broadcastMyProfile()
        return true
    }

    /** The same presentation a new contact gets: name, card, avatar, version and capabilities. */
    private fun broadcastMyProfile() {
        val id = state.identity ?: return
        val s = state
        val p = MessagePayload("intro", s.displayName, card = ContactCard(id.peerId, s.displayName, id.xPub, id.edPub, s.rendezvous),
            avatar = s.avatar, avatarHash = avatarHashOf(s.avatar), appVersion = myAppVersion(), caps = myCaps())
        // The contacts are taken now; one added later doesn't get this profile.
        scope.launch { broadcastProfile(s.contacts, p) }
    }

    /** The favourite node is the first; the socket moves to it. */
    fun setRendezvous(nodes: List<String>) {
        mutate { copy(rendezvous = normalizedNodes(nodes)) }
        startNetworking()
    }

    /** The vault is tied to the phone's own lock, so a phone without one can't keep it. */
    fun seedVaultAvailable(): Boolean = deviceSecure()
    fun enableSeedVault() = mutate { copy(seedVaultOn = true) }
    fun disableSeedVault(): Boolean { mutate { copy(seedVaultOn = false) }; return true }

    var smsWipePassword: String?
        get() = state.smsWipePassword
        set(v) = mutate { copy(smsWipePassword = v) }

    /** The SMS wipe: every conversation goes; contacts, groups, identity and wallet stay. */
    fun wipeAllChats() {
        mutate { copy(messages = emptyList(), drafts = emptyMap(), pinnedMessages = emptyMap()) }
        // The notes' blob folder goes with the messages.
        selfBlobDir().deleteRecursively()
        wipeAllChatHistory()
    }

    /** Deletes the identity and all data; linked sessions hear of it first. Ends on the first-run screen. */
    suspend fun wipe(ctx: Context) {
        // Linked sessions are told first, while the identity to sign with still exists.
        notifyWipeToLinkedSessions(state.webSessions, state.deviceSessions)
        networkingJob?.cancel(); ws?.disconnect(); ws = null; lan?.stop(); lan = null
        listOf(gifBlobDir(), p2pBlobDir(), selfBlobDir(), File(ctx.cacheDir, "shared")).forEach { it.deleteRecursively() }
        stateFile.delete()
        synchronized(seenIds) { seenIds.clear() }
        // Reloads from no file: empty state, FIRST_RUN.
        loadState()
    }

    /** Built-in mode: push is on with no distributor app, so the app wakes itself. */
    fun integratedPushOn(): Boolean = state.upEnabled && state.upDistributor == null

    /**
     * Push on with the built-in mode ([distributor] null) or a distributor app. A new distributor
     * answers with an endpoint; the one already in use keeps its endpoint, registered at the nodes again.
     */
    fun enablePush(distributor: String?) {
        val s = state
        // The token stays the same across distributors.
        val token = s.upToken ?: randomId("up")
        // The same distributor keeps its endpoint; a new one starts without.
        val same = distributor == s.upDistributor
        // Moving to another distributor unregisters the old one.
        if (!same && s.upDistributor != null) UnifiedPushClient.unregister(appContext, s.upDistributor, token)
        mutate { copy(upEnabled = true, upDistributor = distributor, upToken = token, upEndpoint = if (same) upEndpoint else null) }
        // Only a distributor without an endpoint is asked to register.
        if (distributor != null && state.upEndpoint == null) UnifiedPushClient.register(appContext, distributor, token)
        scope.launch { enableUnifiedPush() }
    }

    /** Push off: the nodes forget the endpoint; the distributor keeps it for the next time it is on. */
    fun disablePush() {
        mutate { copy(upEnabled = false) }
        scope.launch { disableUnifiedPush() }
    }

    fun onUpNewEndpoint(token: String?, endpoint: String?) {
        if (token == null || token != state.upToken || endpoint == null || !state.upEnabled) return
        mutate { copy(upEndpoint = endpoint) }
        // Runs on the caller's thread until the follow-up ends.
        runBlocking { com.evbevan.app.onUpNewEndpoint() }
    }

    fun onUpLost(token: String?) {
        if (token != state.upToken) return
        mutate { copy(upEndpoint = null) }
        runBlocking { com.evbevan.app.onUpLost() }
    }

    suspend fun unregisterPushAtNodes() {
        val id = state.identity ?: return
        for (h in hosts()) runCatching {
            val ts = System.currentTimeMillis()
            rc.pushUnregister(h, SignedRequest(id.peerId, ts, CryptoEngine.signAuth(id, "push", ts)))
        }
    }

    /** A wake-up from outside (push, alarm): announce, flush and fetch once, on the caller's thread; not while a move holds the network. */
    fun refresh() = runBlocking { state.identity?.takeUnless { migrationBlocked() }?.let { refresh(hosts(), it) } }

    /** The whole state, encrypted under [pass]: "VSB1", salt, nonce, then AES-GCM over the JSON. */
    fun exportBackup(pass: String): ByteArray {
        // Layout: 4 bytes magic, 16 salt, 12 nonce, then the ciphertext with its 16-byte tag.
        val salt = ByteArray(16).also(rng::nextBytes)
        val nonce = ByteArray(12).also(rng::nextBytes)
        val c = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, backupKey(pass, salt), GCMParameterSpec(128, nonce)) }
        return BACKUP_MAGIC + salt + nonce + c.doFinal(json.encodeToString(LocalState.serializer(), state).toByteArray())
    }

    /** Takes a backup's state in place of ours; its failure carries the text to show. */
    suspend fun importBackup(bytes: ByteArray, pass: String): Result<Unit> = runCatching {
        // 48 = 32 header bytes plus the 16-byte tag, the least a valid backup has.
        if (bytes.size < 48 || !bytes.copyOf(4).contentEquals(BACKUP_MAGIC)) throw IllegalArgumentException(Loc.backupInvalid)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, backupKey(pass, bytes.copyOfRange(4, 20)), GCMParameterSpec(128, bytes.copyOfRange(20, 32)))
        // A failed tag check is reported as a wrong password.
        val plain = runCatching { c.doFinal(bytes, 32, bytes.size - 32) }.getOrElse { throw GeneralSecurityException(Loc.backupWrongPass) }
        val restored = runCatching { json.decodeFromString(LocalState.serializer(), plain.decodeToString()) }
            .getOrElse { throw IllegalArgumentException(Loc.backupInvalid) }
        // The backup replaces the whole state, identity included.
        mutate { restored }
        if (restored.identity != null) unlock.value = UnlockState.UNLOCKED
        startNetworking()
    }

    private fun backupKey(pass: String, salt: ByteArray) = SecretKeySpec(
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(pass.toCharArray(), salt, 120_000, 256)).encoded, "AES")

    /** Saves the auto-backup settings; turning it on makes a first copy at once. */
    fun setAutoBackup(on: Boolean, treeUri: String?, pass: String?, daily: Boolean) {
        if (on && treeUri != null) AutoBackup.persistPermission(appContext, Uri.parse(treeUri))
        mutate { copy(autoBackupOn = on, autoBackupTree = treeUri, autoBackupPass = pass, autoBackupDaily = daily, autoBackupLastError = null) }
        if (on) runAutoBackupNow()
    }

    /** A copy when a day (or a week) has passed since the last one, or at once when [force]d. */
    suspend fun runAutoBackup(force: Boolean = false) {
        val s = state
        val tree = s.autoBackupTree ?: return
        val pass = s.autoBackupPass ?: return
        if (!s.autoBackupOn || s.identity == null) return
        val now = System.currentTimeMillis()
        // A day is 86_400_000 ms, a week 604_800_000.
        if (!force && now - s.autoBackupLastAt < (if (s.autoBackupDaily) 1 else 7) * 86_400_000L) return
        if (!AutoBackup.usable(appContext, tree)) {
            // The error is kept in the state and in its flow.
            mutate { copy(autoBackupLastError = "folder") }
            autoBackupError.value = "folder"
            return
        }
        runAutoBackup(pass, now, tree)
    }

    // ---- Wallet ----

    /** The gas of an EVM chain now: the latest block's base fee and the tip over it. */
    data class Gas(val base: BigInteger, val priorityFee: BigInteger)

    /** CoinGecko ids of the coins, for the price fallback. */
    val COINGECKO_IDS = listOf(
        "bitcoin" to "BTC", "ethereum" to "ETH", "polygon-ecosystem-token" to "POL", "binancecoin" to "BNB",
        "avalanche-2" to "AVAX", "usd-coin" to "USDC", "tether" to "USDT", "dai" to "DAI", "solana" to "SOL",
    )

    val walletAddress = MutableStateFlow<String?>(null)
    val walletBalanceSats = MutableStateFlow<Long?>(null)
    val walletTxs = MutableStateFlow<List<CoinTx>>(emptyList())
    val walletSyncing = MutableStateFlow(false)
    val walletError = MutableStateFlow<String?>(null)
    val walletSending = MutableStateFlow(false)
    val walletSendResult = MutableStateFlow<String?>(null)
    val walletSendError = MutableStateFlow<String?>(null)
    val walletFeeSatPerVb = MutableStateFlow<Float?>(null)
    val btcPrices = MutableStateFlow<Map<String, Double>>(emptyMap())
    val btcPriceFiat = MutableStateFlow(0.0)
    /** Symbol to its price in each fiat currency. */
    val cryptoPrices = MutableStateFlow<Map<String, Map<String, Double>>>(emptyMap())
    val portfolioSyncing = MutableStateFlow(false)
    val ethAddress = MutableStateFlow<String?>(null)
    val ethNativeBalances = MutableStateFlow<Map<String, BigInteger>>(emptyMap())
    val ethTokenBalances = MutableStateFlow<Map<String, BigInteger>>(emptyMap())
    val ethSending = MutableStateFlow(false)
    val ethSendResult = MutableStateFlow<String?>(null)
    val ethSendError = MutableStateFlow<String?>(null)
    val solAddress = MutableStateFlow<String?>(null)
    val solBalance = MutableStateFlow<BigInteger?>(null)
    val solSyncing = MutableStateFlow(false)
    val solSending = MutableStateFlow(false)
    val solSendResult = MutableStateFlow<String?>(null)
    val solSendError = MutableStateFlow<String?>(null)
    val cryptoTxs = MutableStateFlow<Map<String, List<CoinTx>>>(emptyMap())
    val cryptoTxLoading = MutableStateFlow<Set<String>>(emptySet())
    val cryptoTxFailed = MutableStateFlow<Set<String>>(emptySet())
    /** The addresses contacts answered for a coin tip: peerId to (symbol, address). */
    val coinAddresses = MutableStateFlow<Map<String, Pair<String, String>>>(emptyMap())
    /** No address is shown or used from an engine whose vectors fail on this device. */
    val ethSelfTestOk by lazy { EthEngine.selfTest() }
    val solSelfTestOk by lazy { SolEngine.selfTest() }
    private val ethSyncMutex = Mutex()
    private val walletMutex = Mutex()
    private val builtInProxies = EthEngine.nodeProxyBases

    /** Points the chain engines at the hosts the settings name; without them the built-in ones stay. */
    private fun applyChainHosts(s: LocalState) {
        WalletEngine.serverOverride = s.electrumServers
        // No configured proxies: the built-in ones, and the public RPCs allowed.
        EthEngine.nodeProxyBases = s.chainProxies.ifEmpty { builtInProxies }
        EthEngine.publicRpcs = s.chainProxies.isEmpty()
    }

    /** Forgets what was read for the previous wallet or network. */
    private fun clearWalletView() {
        WalletEngine.reset()
        walletAddress.value = null; walletBalanceSats.value = null; walletTxs.value = emptyList()
        ethAddress.value = null; ethNativeBalances.value = emptyMap(); ethTokenBalances.value = emptyMap()
        solAddress.value = null; solBalance.value = null; cryptoTxs.value = emptyMap()
    }

    /** A new wallet from 12 fresh words; the seed is then shown until the user has written it down. */
    fun createWallet(): String {
        val m = WalletEngine.newMnemonic()
        clearWalletView()
        // A new seed counts as not backed up, so it stays on show.
        mutate { copy(btcMnemonic = m, btcSeedBackedUp = false) }
        pushWalletNow()
        return m
    }

    /** Restores a wallet from its words; false (nothing changes) when they aren't a valid seed. */
    fun restoreWallet(phrase: String): Boolean {
        if (WalletEngine.seedProblem(phrase) != null) return false
        clearWalletView()
        // Restored words are known to the user, so they count as backed up.
        mutate { copy(btcMnemonic = WalletEngine.normalizeSeed(phrase), btcSeedBackedUp = true) }
        pushWalletNow()
        return true
    }

    fun deleteWallet() {
        clearWalletView()
        mutate { copy(btcMnemonic = null, btcSeedBackedUp = false) }
        pushWalletNow()
    }

    fun markSeedBackedUp() = mutate { copy(btcSeedBackedUp = true) }

    fun setTestnet(on: Boolean) {
        // The same network again changes nothing.
        if (on == state.btcTestnet) return
        clearWalletView()
        mutate { copy(btcTestnet = on) }
        scope.launch { refreshWallet() }
    }

    fun setFiat(code: String) {
        mutate { copy(btcFiat = code) }
        // 0.0 until a price for that currency is known.
        btcPriceFiat.value = btcPrices.value[code] ?: 0.0
    }

    /** Saves an address under an alias; false when the alias is empty or the address isn't for this network. */
    fun addBtcContact(alias: String, address: String): Boolean {
        // The address is checked trimmed, for the network now chosen.
        if (alias.isBlank() || !WalletEngine.isValidAddress(address.trim(), state.btcTestnet)) return false
        mutate { copy(btcContacts = btcContacts + com.evbevan.app.model.BtcContact(alias.trim(), address.trim())) }
        return true
    }

    fun removeBtcContact(c: com.evbevan.app.model.BtcContact) = mutate { copy(btcContacts = btcContacts - c) }

    /** Syncs the Bitcoin wallet of the stored words on the chosen network, one sync at a time. */
    suspend fun refreshWallet() = walletMutex.withLock {
        val m = state.btcMnemonic ?: return@withLock
        val testnet = state.btcTestnet
        // An address of the other network, left by a sync that ran across a switch, is not shown.
        if (walletAddress.value?.let { WalletEngine.isValidAddress(it, testnet) } == false) walletAddress.value = null
        walletSyncing.value = true
        walletError.value = null
        com.evbevan.app.refreshWallet(m, testnet)
    }

    /** Prices and every coin's balance, in the background; [portfolioSyncing] is up until it ends. */
    fun refreshPortfolio() {
        if (state.btcMnemonic == null) return
        portfolioSyncing.value = true
        scope.launch { refreshPortfolioNow() }
    }

    fun fetchBtcPrice() {
        scope.launch { com.evbevan.app.fetchBtcPrice() }
    }

    suspend fun <T> withEthSync(block: suspend () -> T): T = ethSyncMutex.withLock { block() }

    /** The balance of an EVM coin or token; for a chain's coin [withTokens] reads its tokens too. */
    suspend fun doRefreshEth(symbol: String, withTokens: Boolean = true) {
        val m = state.btcMnemonic ?: return
        if (!ethSelfTestOk) return
        // The address is derived once and then cached in its flow.
        val addr = ethAddress.value ?: EthEngine.addressFor(m).also { ethAddress.value = it }
        // An unknown symbol falls back to the Ethereum chain.
        val chain = EthEngine.chainBySymbol(symbol) ?: EthEngine.chainBySymbol("ETH")!!
        val rpcs = EthEngine.rpcsFor(chain)
        val token = EthEngine.tokenBySymbol(symbol)
        if (token != null) EthEngine.tokenBalance(token.address, addr, rpcs)?.let { ethTokenBalances.value += symbol to it }
        else {
            EthEngine.balanceWei(addr, rpcs)?.let { ethNativeBalances.value += symbol to it }
            // Only ETH reads every token as well.
            if (withTokens && symbol == "ETH") for (t in EthEngine.TOKENS) {
                EthEngine.tokenBalance(t.address, addr, rpcs)?.let { ethTokenBalances.value += t.symbol to it }
            }
        }
    }

    suspend fun doRefreshSol() {
        val m = state.btcMnemonic ?: return
        if (!solSelfTestOk) return
        val addr = solAddress.value ?: SolEngine.addressFor(m).also { solAddress.value = it }
        SolEngine.balanceLamports(addr)?.let { solBalance.value = it }
    }

    /**
     * Levels outside 0..3 are clamped: 5 gives level 3.
     */
    fun ethFeeLevel(level: Int): EthEngine.FeeLevel = EthEngine.FeeLevel.entries[level.coerceIn(0, 3)]

    suspend fun currentGas(chain: EthEngine.Chain): Gas? = runCatching {
        val rpcs = EthEngine.rpcsFor(chain)
        // No base fee means no gas estimate at all.
        Gas(gasBaseFee(EthEngine, rpcs) ?: return null, gasPriorityFee(EthEngine, rpcs, chain))
    }.getOrNull()

    /** Contacts whose app answers coin-address requests; "coins" ones take every coin, the others Bitcoin only. */
    fun contactSupportsBtc(peerId: String): Boolean = contact(peerId)?.caps?.contains("btc") == true
    fun contactSupportsCoins(peerId: String): Boolean = contact(peerId)?.caps?.contains("coins") == true

    /** Asks the contact for a fresh address of [symbol]; null when no answer came within 30 s. */
    suspend fun askCoinAddress(peerId: String, symbol: String): String? {
        val c = contact(peerId) ?: return null
        // The old answer is cleared first, so the wait below only finds a new one.
        coinAddresses.value -= peerId
        requestCoinAddress(peerId, c, MessagePayload(type = "coin_addr_req", coin = symbol))
        // 30_000 ms; the answer must be for the coin asked.
        return withTimeoutOrNull(30_000) { coinAddresses.first { it[peerId]?.first == symbol } }?.get(peerId)?.second
    }

    /** A contact wants to send us a coin: a fresh address of ours goes back, if the wallet is shown. */
    private suspend fun answerCoinAddress(c: Contact, symbol: String) {
        val m = state.btcMnemonic ?: return
        // With the wallet hidden, no address is given out.
        if (state.hideCrypto) return
        val addr = when (symbol) {
            "BTC" -> freshWalletAddressNow(m, state.btcTestnet)
            "SOL" -> if (solSelfTestOk) SolEngine.addressFor(m) else null
            else -> if (ethSelfTestOk) EthEngine.addressFor(m) else null
        } ?: return
        runCatching { sendControl(c.peerId, c.x25519Pub, MessagePayload(type = "coin_addr", coin = symbol, text = addr)) }
    }

    /** The chat's log of a coin sent to the contact, on both phones. */
    suspend fun logCoinSent(peerId: String, symbol: String, amount: String, sats: Long?) {
        sendPayload(peerId, MessagePayload(type = "btc_sent", btcSats = sats, coin = symbol, coinAmount = amount)) { env ->
            StoredMessage(id = env.id, peerId = peerId, outgoing = true, sentAt = env.sentAt, type = "btc_sent",
                btcSats = sats, btcAmountText = btcTipText(symbol, sats), coinSymbol = symbol, coinAmount = amount)
        }
    }

    /** A Bitcoin tip is typed in sats: its line shows BTC, as the wallet does; other coins are typed in their unit. */
    private fun btcTipText(symbol: String?, sats: Long?) =
        sats?.takeIf { symbol == null || symbol == "BTC" }?.let { coinAmount(BigInteger.valueOf(it), 8) + " BTC" }

    // ---- Migration and identity moves ----

    private const val MOVE_PREFIX = "dicra-move:"

    /** The other flavour of the app: the old one from this one, and the other way round. */
    private fun otherAppId(ctx: Context) = if (ctx.packageName == "com.dicra.app") "com.evbevan.app" else "com.dicra.app"

    /** A node's refusal of this account (its 403); the notice stays up while it is set. */
    val restrictedAlert = MutableStateFlow<String?>(null)

    /** The appeal is the website's page, in the browser: nothing is sent from here. */
    fun startAppeal() {
        runCatching {
            appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/appeal")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Takes the old app's state as ours; the notice tells the user once. */
    fun importMigratedState(data: ByteArray): Result<Unit> = runCatching {
        // The old app's whole state replaces ours.
        val migrated = json.decodeFromString(LocalState.serializer(), data.decodeToString())
        mutate { migrated }
        if (migrated.identity != null) unlock.value = UnlockState.UNLOCKED
        migrationCompletedNotice.value = true
        startNetworking()
    }

    /** Reads and imports the old app's state; the old app hears of it only in [finishAutoMigrate]. */
    suspend fun autoMigrate(ctx: Context): Boolean = readAndImportMigratedState(ctx, otherAppId(ctx))

    suspend fun finishAutoMigrate(ctx: Context) {
        commitMigration(ctx, otherAppId(ctx))
        autoMigrating.value = false
    }

    fun abandonAutoMigrate() { autoMigrating.value = false }

    /** The wall's download of the new app; false when it could not be had. */
    suspend fun downloadApkUpdate(ctx: Context): Boolean {
        val failed = mutableStateOf(false)
        // installUpdate flips [failed] when it can't get the package.
        installUpdate(ctx, failed, mutableStateOf(true))
        return !failed.value
    }

    /** This phone waits for an identity: a throwaway one receives the old phone's offer, which must carry the code shown. */
    fun startIdentityMove() {
        // Six digits, each 0–9; leading zeros stay, as it is text.
        val code = (1..6).joinToString("") { rng.nextInt(10).toString() }
        moveState.value = "waiting"
        // A throwaway identity, replaced by the moved one when the offer arrives.
        mutate { copy(identity = CryptoEngine.generateIdentity(), moveIncoming = true, moveCode = code) }
        startNetworking()
    }

    fun cancelIdentityMove() {
        networkingJob?.cancel(); ws?.disconnect(); ws = null; lan?.stop(); lan = null
        // Back to a first run, without any identity.
        mutate { copy(identity = null, moveIncoming = false, moveCode = null) }
        unlock.value = UnlockState.FIRST_RUN
    }

    /** What the old phone scans: the throwaway identity's card. */
    fun moveQrText(): String? {
        val id = state.identity?.takeIf { state.moveIncoming } ?: return null
        val card = WebLinkCard(peerId = id.peerId, x25519Pub = id.xPub, ed25519Pub = id.edPub)
        return MOVE_PREFIX + B64.encUrlNoPad(json.encodeToString(WebLinkCard.serializer(), card).toByteArray())
    }

    /** The card of a scanned move QR, only when its id is the hash of its keys. */
    fun parseMoveQr(text: String, prefix: String = MOVE_PREFIX): WebLinkCard? = text.trim().takeIf { it.startsWith(prefix) }?.let { t ->
        runCatching { json.decodeFromString(WebLinkCard.serializer(), java.util.Base64.getUrlDecoder().decode(t.removePrefix(prefix)).decodeToString()) }.getOrNull()
    }?.takeIf { CryptoEngine.peerIdFor(it.x25519Pub, it.ed25519Pub) == it.peerId }

    /** The state the other phone takes: all of it but what belongs to this device (its backup folder and push endpoint). */
    fun moveSnapshot(): LocalState = state.copy(autoBackupOn = false, autoBackupTree = null, upEndpoint = null, upDistributor = null)

    /** A state taken from another phone opens as a start would: Home, or the lock. */
    suspend fun publishState() {
        // The LAN is bound to the previous peer id, so it stops; loadState then reads what the
        // move wrote.
        lan?.stop(); lan = null
        loadState()
    }

    /** The Identity tab's move: the offer goes to the scanned phone; this one steps aside once that phone acks it within the hold. */
    fun moveIdentityOut(card: WebLinkCard, code: String) {
        moveState.value = "sending"
        scope.launch {
            sendIdentityTo(card, code)
            val id = state.identity ?: return@launch
            // Polls while waiting and still held; "done" or the hold's end stop the loop.
            while (moveState.value == "waiting" && migrationBlocked()) {
                // One host with the ack is enough.
                if (hosts().any { h -> runCatching { moveAcked(h, id, card) }.getOrDefault(false) }) {
                    mutate { copy(identityMovedAt = System.currentTimeMillis()) }
                    moveState.value = "done"
                }
                // Each round waits 500 ms.
                delay(500)
            }
            // Only a move still waiting when the hold ends counts as an error.
            if (moveState.value == "waiting") moveState.value = "error"
        }
    }

    /** Looks for the new phone's move_ack in our inbox, leaving all else there for the new phone. */
    private suspend fun moveAcked(host: String, id: LocalIdentity, card: WebLinkCard): Boolean {
        val ts = System.currentTimeMillis()
        // Only the first matching ack is taken.
        val ack = rc.inbox(host, SignedRequest(id.peerId, ts, CryptoEngine.signAuth(id, "inbox", ts))).firstOrNull { env ->
            env.from == card.peerId && runCatching {
                json.decodeFromString(MessagePayload.serializer(), CryptoEngine.decryptEnvelope(env, id, card.ed25519Pub).decodeToString()).type == "move_ack"
            }.getOrDefault(false)
        } ?: return false
        // Only the ack is removed from the node; the rest stays for the new phone.
        ackRemote(id, host, ack.id)
        return true
    }

    // ---- Proximity ----

    /** Someone heard on the Bluetooth mesh; [key] is their peer id, made from the keys their packets carry. */
    data class ProximityNeighbor(val key: String, val name: String, val xPubB64: String, val lastSeen: Long)

    /** Set by MainActivity while it shows: the Nearby screens keep the mesh running only then, and nothing is notified. */
    @Volatile var appInForeground = false
    val proximityNeighbors = MutableStateFlow<List<ProximityNeighbor>>(emptyList())
    val proximityLinks = MutableStateFlow(0)
    val proximityRunning = MutableStateFlow(false)
    @Volatile private var proximityManager: ProximityManager? = null
    @Volatile private var proximityScreenOpen = false
    private val proximityMutex = Mutex()

    fun setForeground(on: Boolean) {
        appInForeground = on
        // Coming to the front tells the running mesh the screen is on.
        if (on) proximityManager?.onScreenOn()
        scope.launch { refreshProximityRunning() }
    }

    fun proximityScreenOpened() {
        proximityScreenOpen = true
        scope.launch { refreshProximityRunning() }
    }

    /** The wait lets the next Nearby screen (the room, a private chat) open before the mesh is stopped. */
    fun proximityScreenClosed() {
        proximityScreenOpen = false
        // Stopping waits, so a screen opened next keeps the mesh running.
        scope.launch { refreshProximityAfterDelay() }
    }

    fun setProximityBackground(on: Boolean) {
        mutate { copy(proximityBackground = on) }
        scope.launch { refreshProximityRunning() }
    }

    /**
     * Starts or stops the mesh: it runs from the moment Nearby is turned on and while a Nearby
     * screen shows, and all the time in background mode; turned off, it stops completely.
     */
    suspend fun refreshProximityRunning(turnedOn: Boolean = false) = proximityMutex.withLock {
        val s = state
        // Needs Nearby on and an identity, then background mode, or the app in front with Nearby
        // just turned on or a screen open.
        val want = s.proximityEnabled && s.identity != null &&
            (s.proximityBackground || appInForeground && (turnedOn || proximityScreenOpen))
        if (want && proximityManager == null) {
            val m = ProximityManager(appContext, ::onProximityMessage, ::onProximityEnvelope) { proximityLinks.value = it }
            // A start that fails leaves no manager; the next refresh tries again.
            if (m.start()) proximityManager = m
        } else if (!want) stopProximity()
        proximityRunning.value = proximityManager != null
    }

    private fun stopProximity() {
        proximityManager?.stop()
        proximityManager = null
        proximityLinks.value = 0
        proximityNeighbors.value = emptyList()
    }

    /** Another application takes the core over: its mesh and screens start from nothing. */
    private fun resetProximity() {
        stopProximity()
        proximityRunning.value = false
        appInForeground = false
        proximityScreenOpen = false
    }

    /** A text to the room: signed, sent to every link and kept as ours. */
    fun sendProximity(text: String) {
        val me = state.identity ?: return
        if (text.isBlank()) return
        val m = proximityManager?.sendLocal(ProximityPacket.build(me, state.displayName, text.trim())) ?: return
        mutate { copy(proximityMessages = proximityMessages + m.stored()) }
    }

    /** A private text sealed to [n]; it goes over the mesh and reaches them only while it does. */
    fun sendProximityPrivate(n: ProximityNeighbor, text: String) {
        val me = state.identity ?: return
        if (text.isBlank()) return
        // The neighbour's key is passed as its base64url-decoded bytes.
        val packet = ProximityPrivatePacket.build(me, n.xPubB64, java.util.Base64.getUrlDecoder().decode(n.key), text.trim())
        val env = proximityManager?.sendPrivateLocal(packet) ?: return
        // Kept only when the mesh took the packet.
        keepProximityDm(n, StoredProximityDirectMessage(env.msgId, env.ts, text.trim(), outgoing = true))
    }

    private fun ProximityMessage.stored() =
        StoredProximityMessage(msgId, ts, B64.enc(senderPub), B64.enc(senderXPub), senderName, text)

    /** A signed room message from the mesh: kept, its sender seen as a neighbour. */
    private fun onProximityMessage(m: ProximityMessage) {
        val n = proximityNeighborSeen(m.senderPub, m.senderXPub, m.senderName)
        mutate { copy(proximityMessages = proximityMessages + m.stored()) }
        UnreadNotifier.notifyProximity(appContext, n.name, m.text, n.key)
    }

    /** A private packet: only one sealed to this identity opens, and joins its sender's chat. */
    private fun onProximityEnvelope(env: ProximityPrivateEnvelope) {
        val me = state.identity ?: return
        val m = ProximityPrivatePacket.open(env, me) ?: return
        val n = proximityNeighborSeen(m.senderEdPub, m.senderXPub, null)
        keepProximityDm(n, StoredProximityDirectMessage(m.msgId, m.ts, m.text, outgoing = false))
        UnreadNotifier.notifyProximity(appContext, n.name, m.text, n.key)
    }

    /** The sender of a packet heard just now; one that gave no name keeps the last known one. */
    private fun proximityNeighborSeen(edPub: ByteArray, xPub: ByteArray, name: String?): ProximityNeighbor {
        val x = B64.enc(xPub)
        val key = CryptoEngine.peerIdFor(x, B64.enc(edPub))
        val all = proximityNeighbors.value
        // A name from the packet, else the last known, else the stored one, else the first 8
        // characters of its key.
        val n = ProximityNeighbor(key, name ?: all.find { it.key == key }?.name ?: state.proximityPeerInfo[key]?.name
            ?: B64.enc(edPub).take(8), x, System.currentTimeMillis())
        // Replaces the neighbour's earlier entry, then reorders by last seen.
        proximityNeighbors.value = (all.filter { it.key != key } + n).sortedWith(proximityNeighborLastSeenComparator)
        return n
    }

    private fun keepProximityDm(n: ProximityNeighbor, dm: StoredProximityDirectMessage) = mutate {
        // The neighbour's key and name are kept with the chat, so both outlive the session.
        copy(proximityPrivateChats = proximityPrivateChats + (n.key to proximityPrivateChats[n.key].orEmpty() + dm),
            proximityPeerInfo = proximityPeerInfo + (n.key to ProximityPeerInfo(n.xPubB64, n.name)))
    }

    // ---- Promo ----

    const val PROMO_ENABLED = true

    /** Points just earned, shown for a moment over the app. */
    data class PromoFlash(val id: String, val points: Int)

    /** What the ledger node answered a withdrawal. */
    sealed class PromoWithdrawOutcome {
        data class Queued(val id: String?, val sats: Long?) : PromoWithdrawOutcome()
        data object NotEligible : PromoWithdrawOutcome()
        data object Capped : PromoWithdrawOutcome()
        data object DailyWithdrawCapped : PromoWithdrawOutcome()
        data object Error : PromoWithdrawOutcome()
    }

    val promoPoints = MutableStateFlow(0)
    val promoPointsToday = MutableStateFlow(0)
    val promoServerStatus = MutableStateFlow<PromoStatusResponse?>(null)
    val promoHostOfficial = MutableStateFlow(false)
    val promoFlash = MutableStateFlow<PromoFlash?>(null)
    var lastPromoTick = 0L
    /** The ledger node that promoHostOfficial was decided for; it is decided again when the node changes. */
    private var promoCheckedHost: String? = null

    /**
     * Whole days since 1970 in UTC.
     */
    fun promoDay(): Long = System.currentTimeMillis() / 86_400_000L

    /** 125 points make a euro. */
    fun promoEuroCents(points: Int): Int = points * 4 / 5

    /** The node that keeps the points: an official one (the nodes the app ships with) if listed, else the first. */
    fun promoLedgerHost(): String? = hosts().let { hs -> hs.firstOrNull { it in defaultNodes() } ?: hs.firstOrNull() }

    private fun clearPromoView() {
        promoServerStatus.value = null; promoHostOfficial.value = false; promoFlash.value = null; promoCheckedHost = null
    }

    /** The ledger's points and history; its counts replace the ones kept here. */
    suspend fun refreshPromoStatus() {
        val h = promoLedgerHost() ?: return
        // Whether the host is official is decided again only when it changes.
        if (h != promoCheckedHost) { promoCheckedHost = h; promoHostOfficial.value = h in defaultNodes() }
        val s = runCatching { rc.promoStatus(h) }.getOrNull() ?: return
        promoServerStatus.value = s
        // The ledger's counts replace the local ones.
        mutate { copy(promoPoints = s.points, promoPointsToday = s.pointsToday, promoDayEpoch = promoDay()) }
    }

    /** Asks the ledger to pay the points out to a fresh address of this wallet. */
    suspend fun withdrawPromo(): PromoWithdrawOutcome {
        val id = state.identity ?: return PromoWithdrawOutcome.Error
        val h = promoLedgerHost() ?: return PromoWithdrawOutcome.Error
        // No wallet, or no address, gives Error.
        val address = freshWalletAddressNow(state.btcMnemonic, state.btcTestnet) ?: return PromoWithdrawOutcome.Error
        val ts = System.currentTimeMillis()
        val r = runCatching { rc.promoWithdraw(h, PromoWithdrawRequest(id.peerId, ts, CryptoEngine.signAuth(id, "promo_withdraw", ts), address)) }
            .getOrElse { return PromoWithdrawOutcome.Error }
        return when (r.status) {
            "queued" -> PromoWithdrawOutcome.Queued(r.id, r.sats)
            "not_eligible" -> PromoWithdrawOutcome.NotEligible
            "capped" -> PromoWithdrawOutcome.Capped
            "daily_capped" -> PromoWithdrawOutcome.DailyWithdrawCapped
            else -> PromoWithdrawOutcome.Error
        }
    }

    /** A build newer than the last one rewarded earns the update points once; a first install only records its version. */
    private fun awardAppUpdate() {
        val v = Updater.myVersionCode(appContext).toInt()
        // An older or the same build earns nothing.
        if (v <= state.promoLastAwardedVersion) return
        // A stored version of 0 means a first install: recorded without points.
        val updated = state.promoLastAwardedVersion > 0
        mutate { copy(promoLastAwardedVersion = v) }
        if (updated) awardPromoPoints(PromoAction.APP_UPDATED)
    }

    // ---- Groups ----

    /** A join request waiting for the admin: who asks, for which group and invite, and the code to compare with them. */
    data class JoinRequest(val card: ContactCard, val groupId: String, val inviteId: String, val sas: String)

    val pendingGroupInvite = MutableStateFlow<GroupInvite?>(null)
    val pendingJoinRequests = MutableStateFlow<List<JoinRequest>>(emptyList())
    /** Groups this phone asked to join, with the admin whose answer lets them in. */
    private val joinsAsked = ConcurrentHashMap<String, String>()
    private const val GROUP_INVITE_PREFIX = "dicra-group:"
    private val lastGroupTyping = ConcurrentHashMap<String, Long>()

    /** The creator and the co-admins manage a group. */
    fun isGroupAdmin(g: Group, peerId: String?): Boolean = peerId != null && (peerId == g.admin || peerId in g.admins)

    /** In a group only its admins pin; in a one-to-one chat both sides do. */
    fun canPin(convId: String): Boolean = group(convId)?.let { isGroupAdmin(it, state.identity?.peerId) } ?: true

    private fun memberOf(c: Contact) = GroupMember(c.peerId, c.name, c.x25519Pub, c.ed25519Pub)

    private fun upsertGroup(g: Group) = mutate {
        copy(groups = if (groups.any { it.id == g.id }) groups.map { if (it.id == g.id) g else it } else groups + g)
    }

    /** Stores [g] and sends its state to its other members. */
    private fun publishGroup(g: Group) {
        upsertGroup(g)
        val p = MessagePayload(type = "group_state", groupId = g.id, groupName = g.name, groupAvatar = g.avatar,
            groupMembers = g.members, groupAdmins = g.admins, groupCreator = g.admin)
        // Every member but this phone gets the state.
        scope.launch { broadcastGroupState(g.members.filter { it.peerId != state.identity?.peerId }, p) }
    }

    /** A group of this phone and the chosen contacts, this phone its creator; null without a name or a member. */
    fun createGroup(name: String, memberIds: Collection<String>): String? {
        val id = state.identity ?: return null
        // Chosen ids not among the contacts are ignored.
        val chosen = state.contacts.filter { it.peerId in memberIds }.map(::memberOf)
        if (name.isBlank() || chosen.isEmpty()) return null
        val me = GroupMember(id.peerId, state.displayName, id.xPub, id.edPub)
        // This phone is the creator and the first member.
        val g = Group(randomId("g"), name.trim(), id.peerId, members = listOf(me) + chosen, createdAt = System.currentTimeMillis())
        publishGroup(g)
        awardPromoPoints(PromoAction.GROUP_CREATED)
        return g.id
    }

    /** An admin's change to a group, which its members get as its new state. */
    private fun manageGroup(gid: String, f: Group.() -> Group) {
        val g = group(gid) ?: return
        if (!isGroupAdmin(g, state.identity?.peerId)) { lastError.value = Loc.onlyAdminManages; return }
        publishGroup(g.f())
    }

    fun renameGroup(gid: String, name: String) { if (name.isNotBlank()) manageGroup(gid) { copy(name = name.trim()) } }

    suspend fun setGroupAvatar(groupId: String, bytes: ByteArray) {
        val thumb = MediaUtils.imageThumb(bytes) ?: run { lastError.value = Loc.couldNotReadFile; return }
        manageGroup(groupId) { copy(avatar = thumb) }
    }

    fun addGroupMembers(gid: String, ids: Collection<String>) = manageGroup(gid) {
        // Members already in the group are not added again.
        copy(members = members + state.contacts.filter { c -> c.peerId in ids && members.none { it.peerId == c.peerId } }.map(::memberOf))
    }

    /** Only the creator appoints and dismisses co-admins. */
    fun setCoAdmin(gid: String, peerId: String, on: Boolean) {
        // Only the creator may change co-admins.
        if (group(gid)?.admin != state.identity?.peerId) return
        manageGroup(gid) { copy(admins = if (on) (admins + peerId).distinct() else admins - peerId) }
    }

    /** The member leaves the group's state and is told so; nothing of the group goes to it any more. */
    fun removeFromGroup(gid: String, m: GroupMember) {
        // The creator can't be removed.
        if (m.peerId == group(gid)?.admin) return
        manageGroup(gid) { copy(members = members.filter { it.peerId != m.peerId }, admins = admins - m.peerId) }
        // The member is told only when the change really left it out.
        if (group(gid)?.members?.none { it.peerId == m.peerId } == true) scope.launch { removeGroupMember(m, gid) }
    }

    /** Leaving tells the others; then the group and its messages go from this phone. */
    fun leaveGroupChat(gid: String) {
        val g = group(gid) ?: return
        // The members are read before the group is dropped here.
        scope.launch { leaveGroup(g.members.filter { it.peerId != state.identity?.peerId }, gid) }
        dropGroup(gid)
    }

    /** The creator deletes the group for all its members. */
    fun deleteGroupChat(gid: String) {
        val g = group(gid) ?: return
        if (g.admin != state.identity?.peerId) { lastError.value = Loc.onlyAdminManages; return }
        // Every member but the creator is told.
        scope.launch { deleteGroup(g.members.filter { it.peerId != g.admin }, gid) }
        dropGroup(gid)
    }

    private fun dropGroup(gid: String) {
        clearChat(gid)
        mutate { copy(groups = groups.filter { it.id != gid }, lockedChats = lockedChats - gid, disappearing = disappearing - gid) }
    }

    /** An invite link to the group, good for 24 hours: the group, the invite's id and this admin's card. */
    fun groupInviteLink(gid: String): String? {
        val id = state.identity ?: return null
        val g = group(gid)?.takeIf { isGroupAdmin(it, id.peerId) } ?: return null
        val now = System.currentTimeMillis()
        // Expires 86_400_000 ms (24 h) after now.
        val inv = GroupInvite(gid = gid, gname = g.name, iid = randomId("inv"), exp = now + 86_400_000L,
            admin = ContactCard(id.peerId, state.displayName, id.xPub, id.edPub, hosts()))
        // Expired invites are dropped whenever a new one is made.
        upsertGroup(g.copy(invites = g.invites.filterValues { it > now } + (inv.iid to inv.exp)))
        return GROUP_INVITE_PREFIX + B64.encUrlNoPad(json.encodeToString(GroupInvite.serializer(), inv).toByteArray())
    }

    /** The invite in a link, only when its admin's id is the hash of its keys. */
    fun parseGroupInvite(text: String): GroupInvite? = runCatching {
        // Without the prefix the body is empty and decoding fails, which gives null.
        val body = text.trim().substringAfterLast(GROUP_INVITE_PREFIX, "")
        json.decodeFromString(GroupInvite.serializer(), java.util.Base64.getUrlDecoder().decode(body).decodeToString())
    }.getOrNull()?.takeIf { CryptoEngine.peerIdFor(it.admin.x25519Pub, it.admin.ed25519Pub) == it.admin.peerId }

    /** Asks the invite's admin to let us in; the group comes with the admin's yes. */
    fun acceptGroupInvite(inv: GroupInvite) {
        val id = state.identity ?: return
        // An expired invite is refused here, before anything is sent.
        if (inv.exp < System.currentTimeMillis()) { lastError.value = Loc.groupInviteExpired; return }
        // The admin asked is remembered, so its group state is accepted later.
        joinsAsked[inv.gid] = inv.admin.peerId
        scope.launch { requestGroupJoin(inv, id) }
    }

    fun acceptJoinRequest(req: JoinRequest) = manageGroup(req.groupId) {
        // A member already in stays as is; the group is still sent again.
        if (members.any { it.peerId == req.card.peerId }) this
        else copy(members = members + GroupMember(req.card.peerId, req.card.name, req.card.x25519Pub, req.card.ed25519Pub, viaLink = true))
    }

    fun rejectJoinRequest(req: JoinRequest) { scope.launch { rejectGroupJoin(req) } }

    fun dropJoinRequest(req: JoinRequest) { pendingJoinRequests.value = pendingJoinRequests.value - req }

    /** Sends [p] to each other member of the group, under its own seal. */
    private fun toGroup(gid: String, p: MessagePayload) {
        val g = group(gid) ?: return
        scope.launch { runCatching { deliverToGroup(g) { p.copy(groupId = gid) } } }
    }

    /** A group message as this phone keeps it, under the id every member got. */
    private fun groupMessage(gid: String, from: String?, name: String?, outgoing: Boolean, sentAt: Long, p: MessagePayload) = StoredMessage(
        id = p.msgId!!, peerId = gid, outgoing = outgoing, sentAt = sentAt, sent = outgoing, delivered = outgoing, type = p.type, text = p.text,
        fileId = p.fileId, fileKey = p.key, fileNonce = p.nonce, fileName = p.name, fileMime = p.mime, fileSize = p.size,
        fileHost = p.host, kind = p.kind, thumb = p.thumb, durationMs = p.durationMs, sticker = p.sticker == true,
        replyTo = p.replyTo, linkUrl = p.linkUrl, linkTitle = p.linkTitle, linkImage = p.linkImage, groupId = gid,
        senderName = name, senderId = from, expireAt = p.ttlMs?.let { System.currentTimeMillis() + it }, pollOptions = p.pollOptions,
    )

    /** A text or poll of ours: kept here, then sent to every member. */
    private fun postToGroup(gid: String, p: MessagePayload) {
        if (group(gid) == null) return
        val ttl = disappearingFor(gid)
        // One msgId for every member's copy.
        val out = p.copy(msgId = randomId("m_"), senderName = state.displayName, ttlMs = ttl.takeIf { it > 0 })
        val m = groupMessage(gid, state.identity?.peerId, Loc.you, true, System.currentTimeMillis(), out)
        mutate { copy(messages = messages + m, drafts = drafts - gid) }
        mirrorToWeb(m)
        toGroup(gid, out)
        awardPromoPoints(PromoAction.MESSAGE_SENT)
    }

    fun sendGroupText(groupId: String, text: String, replyTo: String?, preview: LinkPreview.Preview?) {
        if (text.isBlank()) return
        postToGroup(groupId, MessagePayload(type = "text", text = text.trim(), replyTo = replyTo,
            linkUrl = preview?.url, linkTitle = preview?.title, linkImage = preview?.image))
    }

    /** A poll needs a question and two choices. */
    fun sendGroupPoll(groupId: String, question: String, options: List<String>) {
        val choices = options.map { it.trim() }.filter { it.isNotEmpty() }
        // Needs a question and at least two non-blank choices, trimmed.
        if (question.isNotBlank() && choices.size >= 2) postToGroup(groupId, MessagePayload(type = "poll", text = question.trim(), pollOptions = choices))
    }

    /** Our vote, here and at each member; a later vote replaces it. */
    fun votePoll(groupId: String, msgId: String, choice: Int) {
        // Without an identity, nothing is voted.
        setVote(groupId, msgId, state.identity?.peerId ?: return, choice)
        toGroup(groupId, MessagePayload(type = "poll_vote", msgId = msgId, pollChoice = choice))
    }

    private fun setVote(gid: String, msgId: String, voter: String, choice: Int) = mutate {
        // A choice outside the poll's options (such as -1) is ignored.
        copy(messages = messages.map { m ->
            if (m.id == msgId && m.groupId == gid && choice in m.pollOptions.orEmpty().indices) m.copy(pollVotes = m.pollVotes + (voter to choice)) else m
        })
    }

    fun editMessage(msgId: String, groupId: String, text: String) {
        mutate { copy(messages = messages.map { if (it.id == msgId && it.outgoing) it.copy(text = text, edited = true) else it }) }
        toGroup(groupId, MessagePayload(type = "edit", text = text, msgId = msgId))
    }

    fun reactInGroup(groupId: String, msgId: String, emoji: String?) {
        val me = state.identity?.peerId ?: return
        mutate {
            copy(messages = messages.map { m ->
                if (m.id == msgId) m.copy(reactions = if (emoji == null) m.reactions - me else m.reactions + (me to emoji)) else m
            })
        }
        toGroup(groupId, MessagePayload(type = "react", msgId = msgId, text = emoji ?: ""))
    }

    fun deleteGroupMessage(groupId: String, m: StoredMessage, everyone: Boolean) {
        mutate { copy(messages = messages.filter { it.id != m.id }) }
        if (everyone && m.outgoing) toGroup(groupId, MessagePayload(type = "delete", ids = listOf(m.id)))
    }

    fun pinInGroup(groupId: String, m: StoredMessage, ttlMs: Long) {
        if (!canPin(groupId)) { lastError.value = Loc.pinOnlyAdmins; return }
        val preview = m.text.orEmpty().take(80)
        mutate { copy(pinnedMessages = pinnedMessages + (groupId to PinnedInfo(m.id, System.currentTimeMillis() + ttlMs, state.identity?.peerId ?: "", preview))) }
        toGroup(groupId, MessagePayload(type = "pin", text = preview, ids = listOf(m.id), ttlMs = ttlMs))
    }

    fun unpinMessage(groupId: String, msgId: String) {
        mutate { copy(pinnedMessages = pinnedMessages - groupId) }
        toGroup(groupId, MessagePayload(type = "unpin", ids = listOf(msgId)))
    }

    /** At most one typing signal a group every 3 s, to each member once. */
    fun notifyTypingGroup(groupId: String) {
        val g = group(groupId) ?: return
        val id = state.identity ?: return
        val now = System.currentTimeMillis()
        // At most one signal every 3_000 ms per group.
        if (now - (lastGroupTyping[groupId] ?: 0L) < 3_000) return
        lastGroupTyping[groupId] = now
        scope.launch { sendEphemeralToGroup(g, id) { MessagePayload(type = "typing", kind = "text", groupId = groupId) } }
    }

    fun sendGroupNudge(groupId: String): Boolean {
        val g = group(groupId) ?: return false
        val id = state.identity ?: return false
        logNudge(groupId, true, false)
        scope.launch { sendEphemeralToGroup(g, id) { MessagePayload(type = "nudge", groupId = groupId) } }
        return true
    }

    suspend fun sendGroupFile(
        groupId: String, name: String, mime: String, bytes: ByteArray, kind: String?, thumb: String?, durationMs: Long?,
        replyTo: String? = null, sticker: Boolean = false,
    ) {
        val g = group(groupId) ?: return
        sendGroupFileBody(bytes, name, mime, groupId, kind, thumb, durationMs, sticker, replyTo, g)
    }

    fun sendGroupSticker(groupId: String, item: KlipyItem, replyTo: String?, isSticker: Boolean) {
        scope.launch { sendGroupStickerBody(item, groupId, replyTo, isSticker) }
    }

    /** A link's preview: the page's title as a node fetches it; null when no node can. */
    suspend fun linkPreview(url: String): LinkPreview.Preview? {
        for (h in hosts()) runCatching { rc.fetchPage(h, url) }.getOrNull()?.let { return LinkPreview.Preview(url, it.title, null) }
        return null
    }

    /** Group traffic from someone who isn't a contact: a member of that group, a join request, or the admin we asked. */
    private fun fromGroupPeer(from: String, p: MessagePayload): Boolean {
        val gid = p.groupId ?: return false
        // A join request passes always; other traffic needs a known member or the admin we asked.
        return p.type == "group_join_req" || joinsAsked[gid] == from || group(gid)?.members?.any { it.peerId == from } == true
    }

    /** A payload of a group: its state, joins, removals and leaves, then what its members send. */
    private suspend fun onGroupPayload(env: Envelope, c: Contact, p: MessagePayload) {
        val gid = p.groupId ?: return
        val from = c.peerId
        when (p.type) {
            "group_join_req" -> return onJoinRequest(c, p)
            "group_join_res" -> { if (joinsAsked.remove(gid) == from && p.joinStatus == "denied") lastError.value = Loc.groupInviteExpired; return }
            "group_state" -> return onGroupState(from, p)
        }
        val g = group(gid) ?: return
        // A sender not among the members is ignored.
        val sender = g.members.firstOrNull { it.peerId == from } ?: return
        when (p.type) {
            "group_remove" -> if (isGroupAdmin(g, from)) dropGroup(gid)
            "group_leave" -> upsertGroup(g.copy(members = g.members - sender, admins = g.admins - from))
            "typing" -> setTypingFrom("$gid/$from")
            "nudge" -> if (!state.doNotDisturb) {
                logNudge(gid, false, false, sender.name)
                Nudge.play(appContext, false)
                nudges.emit(gid)
            }
            "text", "file", "poll" -> if (p.msgId != null && state.messages.none { it.id == p.msgId }) {
                val m = groupMessage(gid, from, p.senderName ?: sender.name, false, env.sentAt, p)
                mutate { copy(messages = messages + m) }
                mirrorToWeb(m)
            }
            "edit" -> mutate {
                // Only the sender's own messages change.
                copy(messages = messages.map { if (it.id == p.msgId && it.groupId == gid && it.senderId == from) it.copy(text = p.text, edited = true) else it })
            }
            "delete" -> {
                val ids = p.ids.orEmpty().toSet()
                mutate { copy(messages = messages.filterNot { it.id in ids && it.groupId == gid && it.senderId == from }) }
            }
            "react" -> mutate {
                copy(messages = messages.map { m ->
                    if (m.id == p.msgId && m.groupId == gid) m.copy(reactions = if (p.text.isNullOrEmpty()) m.reactions - from else m.reactions + (from to p.text)) else m
                })
            }
            "poll_vote" -> p.msgId?.let { setVote(gid, it, from, p.pollChoice ?: -1) }
            "pin" -> if (isGroupAdmin(g, from)) p.ids?.firstOrNull()?.let { msgId ->
                mutate { copy(pinnedMessages = pinnedMessages + (gid to PinnedInfo(msgId, System.currentTimeMillis() + (p.ttlMs ?: 86_400_000L), from, p.text ?: ""))) }
            }
            "unpin" -> if (isGroupAdmin(g, from) && state.pinnedMessages[gid]?.msgId in p.ids.orEmpty()) mutate { copy(pinnedMessages = pinnedMessages - gid) }
            "live_loc" -> p.msgId?.let { upsertLive(gid, it, false, (p.ttlMs ?: 0) > 0, p.text.orEmpty(), p.linkUrl, p.linkImage) }
        }
    }

    /**
     * A group's state from one of its admins, or a new group from its creator (or from the admin we
     * asked to join). Co-admins change members and name; only the creator changes who the co-admins are.
     * A state without us in it takes the group away.
     */
    private fun onGroupState(from: String, p: MessagePayload) {
        val gid = p.groupId ?: return
        val members = p.groupMembers ?: return
        val old = group(gid)
        // A known group needs an admin; a new one the creator it names or the admin we asked.
        val allowed = if (old != null) isGroupAdmin(old, from) else p.groupCreator == from || joinsAsked[gid] == from
        if (!allowed) return
        joinsAsked.remove(gid)
        // A state without us drops the group.
        if (members.none { it.peerId == state.identity?.peerId }) { if (old != null) dropGroup(gid); return }
        // The creator once stored never changes.
        val creator = old?.admin ?: p.groupCreator ?: from
        upsertGroup(Group(gid, p.groupName ?: old?.name ?: "", creator,
            if (old == null || from == creator) p.groupAdmins.orEmpty() else old.admins, members, p.groupAvatar,
            old?.createdAt ?: System.currentTimeMillis(), old?.muted ?: false, old?.invites.orEmpty()))
    }

    /** A request on a live invite of ours waits for the admin, one asker per invite at a time; the code is the asker's fingerprint. */
    private fun onJoinRequest(c: Contact, p: MessagePayload) {
        val g = group(p.groupId ?: return)?.takeIf { isGroupAdmin(it, state.identity?.peerId) } ?: return
        val iid = p.joinInviteId ?: return
        // An unknown invite counts as expired; a member already in is ignored.
        if ((g.invites[iid] ?: 0L) < System.currentTimeMillis() || g.members.any { it.peerId == c.peerId }) return
        // Only one asker per invite waits at a time.
        if (pendingJoinRequests.value.any { it.inviteId == iid }) return
        val card = ContactCard(c.peerId, p.card?.name ?: c.name, c.x25519Pub, c.ed25519Pub, p.card?.rendezvous.orEmpty())
        // The code is the asker's fingerprint, for comparing aloud.
        pendingJoinRequests.value += JoinRequest(card, g.id, iid, CryptoEngine.fingerprint(c.x25519Pub, c.ed25519Pub))
    }

    // ---- Calls ----

    /** The conversation of the call on; answering finds the caller by it. */
    @Volatile var activeChatId: String? = null
    @Volatile var callEngine: CallEngine? = null
    val callEngineReady = MutableStateFlow(false)
    val callRemoteVideo = MutableStateFlow(false)
    /** The call's four words and five digits, once both DTLS fingerprints are known. */
    val callSas = MutableStateFlow<Pair<List<String>, String>?>(null)
    /** The offer of the ringing call, and the candidates that come before it is applied. */
    @Volatile var pendingOfferSdp: String? = null
    @Volatile var remoteReady = false
    private val pendingIce = ArrayList<IceCandidate>()
    @Volatile var iceCache: List<PeerConnection.IceServer>? = null
    @Volatile var iceCacheAt = 0L
    val xferEngines: MutableMap<String, P2pFileEngine> = ConcurrentHashMap()

    /** Calls a contact from the chat; one call at a time. */
    fun startCall(peerId: String, video: Boolean) {
        val c = contact(peerId) ?: return
        // A call already going prevents a second one.
        if (callState.value != null) return
        val callId = randomId("call")
        activeChatId = peerId
        callSas.value = null
        callMinimized.value = false
        callState.value = CallUiState(callId, peerId, c.name, CallPhase.OUTGOING, incoming = false, video = video)
        awardPromoPoints(PromoAction.CALL_MADE)
        // The calling nudge goes first, then the offer.
        scope.launch { sendCallingNudge(peerId, c); startCallFlow(video, callId, c) }
    }

    fun armCallTimeout(callId: String) {
        scope.launch { com.evbevan.app.armCallTimeout(callId) }
    }

    /** Answers the ringing call, from its notification or the call screen. */
    fun answerCall() {
        val st = callState.value?.takeIf { it.phase == CallPhase.INCOMING } ?: return
        Ringer.stop(appContext)
        CallNotifier.cancel(appContext)
        callMinimized.value = false
        callState.value = st.copy(phase = CallPhase.CONNECTING)
        // Companions stop ringing once answered here.
        callOverOnDevices(st.callId)
        scope.launch { acceptCall() }
    }

    fun rejectCall() {
        if (callState.value?.phase == CallPhase.INCOMING) endCall("rejected", true)
    }

    /** Ends the call here and logs it in the chat; [notifyPeer] tells the other phone why. */
    @Synchronized
    fun endCall(reason: String, notifyPeer: Boolean = true) {
        // A call ends once; a second call does nothing.
        val st = callState.value?.takeIf { it.phase != CallPhase.ENDED } ?: return
        callState.value = st.copy(phase = CallPhase.ENDED, endReason = reason)
        Ringer.stop(appContext)
        CallNotifier.cancel(appContext)
        callEngine?.close()
        callEngine = null
        callEngineReady.value = false
        callRemoteVideo.value = false
        pendingOfferSdp = null
        remoteReady = false
        synchronized(pendingIce) { pendingIce.clear() }
        setAudioModeInCall(false, false)
        callMinimized.value = false
        val answered = st.activeSince > 0
        if (st.incoming && !answered) callOverOnDevices(st.callId)
        val outcome = when {
            // Answered calls have no outcome; busy and rejected keep theirs; an unanswered
            // incoming is missed, an outgoing unanswered.
            answered -> null
            reason == "busy" || reason == "rejected" -> reason
            st.incoming -> "missed"
            else -> "no_answer"
        }
        val now = System.currentTimeMillis()
        mutate {
            // Only a missed call stays unread.
            copy(messages = messages + StoredMessage(id = randomId("call"), peerId = st.peerId, outgoing = !st.incoming, sentAt = now,
                sent = true, read = outcome != "missed", type = "call", kind = if (st.video) "video" else null, callOutcome = outcome,
                callDurationSec = if (answered) ((now - st.activeSince) / 1000).toInt() else null))
        }
        scope.launch {
            if (notifyPeer) contact(st.peerId)?.let { endCall(it, st, reason) }
            endCallDelayed()
        }
    }

    fun onCallConnected(callId: String) {
        val st = callState.value?.takeIf { it.callId == callId && it.phase != CallPhase.ENDED } ?: return
        Ringer.stop(appContext)
        // A call that reconnects keeps its first start time.
        callState.value = st.copy(phase = CallPhase.ACTIVE, activeSince = st.activeSince.takeIf { it > 0 } ?: System.currentTimeMillis())
        updateCallSas(callId)
    }

    /** A connected call that loses the peer waits in RECONNECTING for the grace of [onCallTrouble]. */
    fun onCallTrouble(callId: String) {
        val st = callState.value?.takeIf { it.callId == callId && it.phase == CallPhase.ACTIVE } ?: return
        callState.value = st.copy(phase = CallPhase.RECONNECTING)
        scope.onCallTrouble(callId)
    }

    fun onRemoteVideoArrived(callId: String) {
        if (callState.value?.callId == callId) callRemoteVideo.value = true
    }

    fun updateCallSas(callId: String) {
        val (local, remote) = callEngine?.dtlsFingerprints() ?: return
        // Only the current call's code is shown.
        if (callState.value?.callId == callId) callSas.value = CallSas.code(local, remote, callId)
    }

    fun drainPendingIce() {
        val engine = callEngine ?: return
        // Copied and cleared under the lock, applied outside it.
        val queued = synchronized(pendingIce) { pendingIce.toList().also { pendingIce.clear() } }
        queued.forEach { engine.addRemoteIce(it.sdp, it.sdpMid, it.sdpMLineIndex) }
    }

    fun setAudioModeInCall(inCall: Boolean, video: Boolean) {
        val am = appContext.getSystemService(AudioManager::class.java) ?: return
        am.mode = if (inCall) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
        // A video call starts on the speaker, as the phone is held away from the ear.
        setSpeaker(inCall && video)
    }

    fun setSpeaker(on: Boolean) {
        appContext.getSystemService(AudioManager::class.java)?.isSpeakerphoneOn = on
        callState.value = callState.value?.copy(speakerOn = on)
    }

    fun setMicMuted(muted: Boolean) {
        callEngine?.setMicMuted(muted)
        callState.value = callState.value?.copy(micMuted = muted)
    }

    fun setCameraOff(off: Boolean) {
        callEngine?.setVideoEnabled(!off)
        callState.value = callState.value?.copy(cameraOff = off)
    }

    /** STUN and TURN servers from every node's /turncreds, the same server once. */
    suspend fun gatherIceServers(): List<PeerConnection.IceServer> =
        collectTurnCreds(hosts()).filterNotNull().flatMap { it.iceServers }.distinctBy { it.urls }.map {
            PeerConnection.IceServer.builder(it.urls).setUsername(it.username ?: "").setPassword(it.credential ?: "").createIceServer()
        }

    /** Call and transfer signals go at once or not at all: a late one is worth nothing. */
    suspend fun sendCallSignal(c: Contact, payload: MessagePayload) {
        // Throws when no node took the signal.
        if (!sendEphemeral(c.peerId, c.x25519Pub, payload)) throw IOException("no node took the signal")
    }

    suspend fun sendXferSignal(c: Contact, payload: MessagePayload) = sendCallSignal(c, payload)

    suspend fun sendWebRtcOffer(c: Contact, xferId: String, sdp: String) {
        runCatching { sendXferSignal(c, MessagePayload(type = "p2p_offer", xferId = xferId, sdp = sdp)) }
    }

    suspend fun sendIceCandidate(c: Contact, xferId: String, cand: IceCandidate) = sendXferIce(c, xferId, cand)

    /** A call signal: an offer rings, or is answered busy while a call is on; the rest move the call on. */
    private suspend fun onCallSignal(c: Contact, p: MessagePayload) {
        val callId = p.callId ?: return
        val cur = callState.value
        if (p.type == "call_offer") {
            if (cur != null && cur.phase != CallPhase.ENDED) {
                // Busy either way; a call still ringing gets the second variant.
                if (cur.phase == CallPhase.INCOMING) sendBusyCallEndSecond(c, callId) else sendBusyCallEnd(c, callId)
                return
            }
            // An offer without SDP is ignored.
            pendingOfferSdp = p.sdp ?: return
            remoteReady = false
            synchronized(pendingIce) { pendingIce.clear() }
            activeChatId = c.peerId
            callSas.value = null
            callMinimized.value = false
            callState.value = CallUiState(callId, c.peerId, c.name, CallPhase.INCOMING, incoming = true, video = p.callVideo == true)
            Ringer.startIncoming(appContext)
            CallNotifier.showIncoming(appContext, c.name)
            fanCallNow(c, callId, p.callVideo == true)
            // An audio call's engine starts while it rings, so answering only applies the offer.
            if (p.callVideo != true) scope.launch { startCallEngineIfPending(callId, c) }
            return
        }
        // A signal for another call or another peer is ignored.
        if (cur == null || cur.callId != callId || cur.peerId != c.peerId) return
        when (p.type) {
            "call_answer" -> {
                val engine = callEngine ?: return
                Ringer.stop(appContext)
                callState.value = cur.copy(phase = CallPhase.CONNECTING)
                // No SDP returns after the phase has turned CONNECTING.
                engine.applyAnswer(p.sdp ?: return)
                remoteReady = true
                drainPendingIce()
                updateCallSas(callId)
            }
            "call_ice" -> {
                // Candidates are always queued, and applied once the remote side is set.
                synchronized(pendingIce) { pendingIce += IceCandidate(p.iceSdpMid, p.iceSdpMLineIndex ?: 0, p.iceCandidate ?: return) }
                if (remoteReady) drainPendingIce()
            }
            // A call that ends here before it was answered was missed.
            "call_end" -> endCall(if (cur.incoming && cur.activeSince == 0L && p.callReason != "busy") "missed" else p.callReason ?: "hangup", false)
        }
    }

    /** One peer-to-peer try for a file's ciphertext; false sends it the other way. */
    suspend fun tryP2pSend(c: Contact, xferId: String, ciphertext: ByteArray, timeout: Long): Boolean {
        val engine = Ref.ObjectRef<P2pFileEngine>()
        return try {
            // The transfer gets the connect time again and a second for every 100 kB.
            com.evbevan.app.tryP2pSend(engine, xferId, timeout, ciphertext, timeout + ciphertext.size / 100L, c)
        } finally {
            // The engine is closed however the try ends.
            engine.element?.let { e -> scope.launch { closeXferEngine(e, xferId) } }
        }
    }

    /** The receiving side of a peer-to-peer file: the blob lands in p2pBlobDir under the transfer id, which the file message names. */
    private suspend fun onXferSignal(c: Contact, p: MessagePayload) {
        val xferId = p.xferId ?: return
        when (p.type) {
            "p2p_offer" -> {
                val offer = p.sdp ?: return
                val relayOnly = state.callRelayOnly
                // The whole file is gathered in memory until EOF.
                val received = ByteArrayOutputStream()
                val engine = Ref.ObjectRef<P2pFileEngine>()
                engine.element = P2pFileEngine(appContext, iceForNewCall(relayOnly), isOfferer = false, relayOnly = relayOnly,
                    onLocalIce = { cand -> scope.launch { sendXferIce(c, xferId, cand) } },
                    onChannelOpen = { },
                    onMessage = { bytes, binary ->
                        if (binary) received.write(bytes)
                        else if (bytes.decodeToString() == "EOF") {
                            // The blob is written before the ACK, so the sender knows it landed.
                            writeAtomic(File(p2pBlobDir(), xferId), received.toByteArray())
                            engine.element.sendText("ACK")
                            scope.launch { closeXferEngine(engine.element, xferId) }
                        }
                    },
                    onClosed = { scope.launch { closeXferEngine(engine.element, xferId) } },
                )
                xferEngines[xferId] = engine.element
                engine.element.acceptOffer(offer) { answer -> scope.launch { sendXferAnswer(c, xferId, answer) } }
            }
            "p2p_answer" -> xferEngines[xferId]?.applyAnswer(p.sdp ?: return)
            "p2p_ice" -> xferEngines[xferId]?.addRemoteIce(p.iceCandidate ?: return, p.iceSdpMid, p.iceSdpMLineIndex ?: 0)
        }
    }

    // ---- Stories ----

    /** A story shows for 24 hours after it was published. */
    const val STORY_TTL_MS = 86_400_000L

    /** Stories' ciphertext kept on this phone, fetched ahead of the viewer. */
    fun storyBlobDir(): File = File(appContext.cacheDir, "stories").also { it.mkdirs() }

    /**
     * Only letters, digits, '_' and '-' stay in the file name.
     */
    private fun storyFile(id: String) = File(storyBlobDir(), id.replace(Regex("[^A-Za-z0-9_-]"), "_"))

    /** Publishes a photo or a video as our story, with the Audius track chosen for it; a companion hands it to its primary. */
    suspend fun publishStory(bytes: ByteArray, kind: String = "image", trackId: String? = null, trackTitle: String? = null, trackArtist: String? = null) {
        // A companion hands the story to its primary.
        state.companionPrimary?.let { return uploadAndPublishStory(bytes, it, "", kind) }
        uploadAndPublishStoryWithAudius(bytes, "", kind, trackId, trackTitle, trackArtist)
    }

    /** The uploaded story becomes ours here and goes to the contacts; one whose app can't play a video story doesn't get one. */
    suspend fun publishStoryFromBlob(
        host: String, keyB64: String, nonceB64: String, storyId: String, caption: String, kind: String,
        audiusId: String?, audiusTitle: String?, audiusArtist: String?,
    ) {
        val me = state.identity ?: return
        val story = Story(storyId, me.peerId, kind, System.currentTimeMillis(), audiusId, host = host, key = keyB64, nonce = nonceB64,
            caption = caption.ifBlank { null }, audiusTitle = audiusTitle, audiusArtist = audiusArtist)
        mutate { copy(stories = stories + story) }
        // Contacts without the story_video capability don't get a video.
        val (targets, left) = state.contacts.partition { kind != "video" || "story_video" in it.caps }
        publishStoryToTargets(targets, MessagePayload(type = "story", fileId = storyId, host = host, key = keyB64, nonce = nonceB64,
            text = story.caption, kind = kind, audiusId = audiusId, audiusTitle = audiusTitle, audiusArtist = audiusArtist))
        lastError.value = if (left.isEmpty()) Loc.storyPublished else Loc.storyPublishedVideoPartial(left.size)
        awardPromoPoints(PromoAction.STORY_PUBLISHED)
        pushExtraNow()
    }

    /** A story's photo or video: the copy kept here, else from its node, then the others; null when none has it. */
    suspend fun downloadStory(story: Story): ByteArray? = withContext(Dispatchers.IO) {
        val f = storyFile(story.id)
        // The cached copy first, else the story's node, then the others; a download is kept.
        val ct = if (f.isFile) f.readBytes() else (listOfNotNull(story.host) + hosts()).distinct()
            .firstNotNullOfOrNull { h -> runCatching { rc.downloadFile(h, story.id) }.getOrNull() }?.also { writeAtomic(f, it) }
        // A missing key or failed decryption gives null.
        ct?.let { runCatching { CryptoEngine.decryptBlob(it, story.key!!, story.nonce!!) }.getOrNull() }
    }

    /** A video story as a file for the phone's player, under a name purgeMediaCache clears. */
    fun storyVideoFile(story: Story, bytes: ByteArray): File? = runCatching {
        File(appContext.cacheDir, "media-story-" + storyFile(story.id).name + ".mp4").also { if (!it.isFile) writeAtomic(it, bytes) }
    }.getOrNull()

    /** A track's audio, fetched once through the nodes into the cache; null when none serves it. */
    suspend fun fetchStoryMusic(trackId: String): File? = withContext(Dispatchers.IO) {
        val safe = trackId.replace(Regex("[^A-Za-z0-9_-]"), "_")
        val f = File(File(appContext.cacheDir, "story-music").also { it.mkdirs() }, safe)
        // An empty cached file is fetched again.
        if (f.isFile && f.length() > 0) f else com.evbevan.app.fetchStoryMusic(f, safe)
    }

    /** The contacts' stories and their tracks, fetched quietly ahead of the viewer, the newest feeds first. */
    suspend fun preloadTodayStories() {
        val me = state.identity?.peerId
        state.stories.filter { it.peerId != me }.groupBy { it.peerId }.toList().sortedWith(newestFeedFirst)
            .forEach { (_, feed) -> feed.forEach { s -> downloadStoryQuietly(s); s.audiusId?.let { fetchStoryMusicQuietly(it) } } }
    }

    /** A contact's story shown here: marked seen, and its author told once. */
    fun markStoryViewed(story: Story) {
        // Our own stories, and ones already seen, aren't marked again.
        if (story.viewed || story.peerId == state.identity?.peerId) return
        val c = contact(story.peerId) ?: return
        mutate { copy(stories = stories.map { if (it.id == story.id) it.copy(viewed = true) else it }) }
        scope.launch { runCatching { sendControl(c.peerId, c.x25519Pub, MessagePayload(type = "story_seen", ids = listOf(story.id))) } }
    }

    /** Our emoji on a contact's story, or none; the contact gets it with the story's preview, and the chat keeps a note of it. */
    fun reactToStory(story: Story, emoji: String?, previewThumb: String?) {
        // A companion sends the reaction through its primary.
        state.companionPrimary?.let { p -> scope.launch { reactToStoryPrimary(p, story, emoji, previewThumb) }; return }
        val c = contact(story.peerId) ?: return
        val me = state.identity?.peerId ?: return
        mutate {
            copy(stories = stories.map { if (it.id == story.id) it.copy(reactions = if (emoji == null) it.reactions - me else it.reactions + (me to emoji)) else it },
                messages = if (emoji == null) messages else messages + storyNote(c.peerId, true, "story_reaction", emoji, Loc.storyReactedByYou, previewThumb))
        }
        scope.launch { reactToStoryContact(c, story, emoji, previewThumb) }
    }

    /** Our answer to a contact's story, with its preview; the chat keeps it. */
    fun replyToStory(story: Story, text: String, previewThumb: String?) {
        // A companion sends the reply through its primary.
        state.companionPrimary?.let { p -> if (text.isNotBlank()) scope.launch { com.evbevan.app.replyToStory(p, story, text.trim(), previewThumb) }; return }
        val c = contact(story.peerId) ?: return
        if (text.isBlank()) return
        mutate { copy(messages = messages + storyNote(c.peerId, true, "text", text.trim(), Loc.storyRepliedByYou, previewThumb)) }
        scope.launch { com.evbevan.app.replyToStory(c, story, text.trim(), previewThumb) }
    }

    /** A reaction or a reply about a story, in the chat with the contact: the text, the story's preview and what it was. */
    private fun storyNote(peerId: String, outgoing: Boolean, type: String, text: String, label: String, thumb: String?, id: String = randomId("m_")) =
        StoredMessage(id = id, peerId = peerId, outgoing = outgoing, sentAt = System.currentTimeMillis(), sent = outgoing, delivered = outgoing,
            type = type, text = text, linkTitle = label, linkImage = thumb)

    /** Our story goes from here and from the contacts' phones. */
    fun deleteMyStory(story: Story) {
        storyFile(story.id).delete()
        mutate { copy(stories = stories.filter { it.id != story.id }) }
        scope.launch {
            state.companionPrimary?.let { sendStoryDeleteToPrimary(it, story.id) }
            sendControlToAllContacts(MessagePayload(type = "story_delete", ids = listOf(story.id)))
        }
    }

    /** Stories last 24 hours; older ones go, with their copies here. */
    suspend fun purgeExpiredStories() {
        val cutoff = System.currentTimeMillis() - STORY_TTL_MS
        // A story exactly 24 h old counts as expired.
        val old = state.stories.filter { it.createdAt <= cutoff }
        if (old.isEmpty()) return
        old.forEach { storyFile(it.id).delete() }
        mutate { copy(stories = stories.filter { it.createdAt > cutoff }) }
    }

    /** A contact's story, its deletion, and the views, reactions and replies our stories get. */
    private suspend fun onStoryPayload(env: Envelope, c: Contact, p: MessagePayload) {
        val from = c.peerId
        val me = state.identity?.peerId ?: return
        val ids = p.ids.orEmpty().toSet()
        fun mine(f: Story.() -> Story) = mutate { copy(stories = stories.map { if (it.id in ids && it.peerId == me) it.f() else it }) }
        when (p.type) {
            "story" -> {
                val id = p.fileId ?: return
                // A known story, or one older than 24 h, is ignored.
                if (state.stories.any { it.id == id } || env.sentAt <= System.currentTimeMillis() - STORY_TTL_MS) return
                mutate {
                    copy(stories = stories + Story(id, from, p.kind ?: "image", env.sentAt, p.audiusId, host = p.host, key = p.key, nonce = p.nonce,
                        caption = p.text, audiusTitle = p.audiusTitle, audiusArtist = p.audiusArtist))
                }
                scope.launch { preloadTodayStories() }
                pushExtraNow()
            }
            "story_delete" -> {
                // Only the sender's own stories go.
                state.stories.filter { it.id in ids && it.peerId == from }.forEach { storyFile(it.id).delete() }
                mutate { copy(stories = stories.filterNot { it.id in ids && it.peerId == from }) }
            }
            "story_seen" -> mine { if (from in viewedBy) this else copy(viewedBy = viewedBy + from) }
            "story_react" -> {
                val emoji = p.text?.takeIf { it.isNotEmpty() }
                mine { copy(reactions = if (emoji == null) reactions - from else reactions + (from to emoji)) }
                // The chat's note takes the envelope id, so a redelivery doesn't repeat it.
                if (emoji != null) mutate { copy(messages = messages + storyNote(from, false, "story_reaction", emoji, Loc.storyReactedToYours, p.thumb, env.id)) }
            }
            "story_reply" -> p.text?.takeIf { it.isNotBlank() }?.let { text ->
                mutate { copy(messages = messages + storyNote(from, false, "text", text, Loc.storyRepliedToYours, p.thumb, env.id)) }
            }
        }
    }

    // ---- News ----

    /** The page as a node fetches it for the reader, so the site never sees this phone. */
    suspend fun browseWithEvbevan(url: String): Result<FetchResponse> =
        hosts().firstNotNullOfOrNull { h -> runCatching { rc.fetchPage(h, url) }.getOrNull() }?.let { Result.success(it) }
            ?: Result.failure(IllegalStateException(Loc.readerFailed))

    fun notifyNewsOpened() = awardPromoPoints(PromoAction.NEWS_OPENED)

    // ---- Linked devices and web sessions ----

    /** A call ringing on the primary, as its companion shows it. */
    data class CompanionCallInfo(val callId: String, val name: String, val video: Boolean)

    private const val DEVICE_LINK_PREFIX = "dicra-link:"
    /** A snapshot carries this many of the newest messages, [SNAPSHOT_BATCH] to a payload. */
    const val SNAPSHOT_LIMIT = 300
    private const val SNAPSHOT_BATCH = 40
    /** What a primary sends its companion; the rest of dev_* goes the other way. */
    private val FROM_PRIMARY = setOf("dev_sync", "dev_msg", "dev_sent", "dev_extra", "dev_wallet", "dev_nudge", "dev_call", "dev_call_over", "dev_revoke", "dev_wiped")

    val webSessions = MutableStateFlow<List<WebSession>>(emptyList())
    val companionPrimary = MutableStateFlow<CompanionPrimary?>(null)
    /** Null when this phone is no companion; false while it waits for its primary to link it. */
    val companionLinked = MutableStateFlow<Boolean?>(null)
    val companionCall = MutableStateFlow<CompanionCallInfo?>(null)

    /** Links the browser whose QR was scanned (its page's address, "#" and its card); the result names its machine. */
    fun linkWebSession(raw: String): Result<String> {
        val id = state.identity ?: return Result.failure(IllegalStateException(Loc.webNotALinkQr))
        val card = parseMoveQr(raw.substringAfter('#', ""), "")?.takeIf { it.secret.isNotEmpty() }
            ?: return Result.failure(IllegalArgumentException(Loc.webNotALinkQr))
        val s = WebSession(randomId("web"), card.peerId, card.x25519Pub, System.currentTimeMillis(), card.name, raw.substringBefore('#'))
        // One session per browser peer; linking again replaces the old one.
        mutate { copy(webSessions = webSessions.filter { it.peerId != card.peerId } + s) }
        scope.launch { linkWebSession(id, s, card) }
        return Result.success(card.name)
    }

    fun revokeWebSession(pairId: String) {
        val s = state.webSessions.firstOrNull { it.pairId == pairId } ?: return
        mutate { copy(webSessions = webSessions - s) }
        scope.launch { revokeWebSession(s) }
    }

    /** Links the companion phone whose QR was scanned; the result names it. */
    fun linkDevice(raw: String): Result<String> {
        val id = state.identity ?: return Result.failure(IllegalStateException(Loc.devNotALinkQr))
        val card = parseMoveQr(raw, DEVICE_LINK_PREFIX)?.takeIf { it.secret.isNotEmpty() }
            ?: return Result.failure(IllegalArgumentException(Loc.devNotALinkQr))
        val s = DeviceSession(card.peerId, card.x25519Pub, System.currentTimeMillis())
        // One session per companion; linking again replaces the old one.
        mutate { copy(deviceSessions = deviceSessions.filter { it.peerId != card.peerId } + s) }
        scope.launch { linkDeviceSession(id, s, card) }
        return Result.success(card.name)
    }

    fun revokeDeviceSession(peerId: String) {
        val s = state.deviceSessions.firstOrNull { it.peerId == peerId } ?: return
        mutate { copy(deviceSessions = deviceSessions - s) }
        scope.launch { revokeDeviceSession(s) }
    }

    /** A browser's first view: the conversations, the newest messages oldest first, then the wallet. */
    suspend fun sendWebSnapshot(s: WebSession) {
        mirrorToWebSessions(listOf(s), MessagePayload("web_sync", webData = syncData()))
        mirrorIdsToWeb(recentMessages(newestSentFirst, oldestSentFirst), listOf(s), emptyList())
        if (state.btcMnemonic != null) scope.launch { sendWebWallet(s) }
    }

    /** A companion's view, at its link and when it asks again: conversations, newest messages, contacts and stories, the wallet. */
    suspend fun sendDeviceSnapshot(s: DeviceSession) {
        val to = listOf(s)
        mirrorToDeviceSessions(to, MessagePayload("dev_sync", webData = syncData()))
        mirrorIdsToWeb(recentMessages(NewestSentFirstComparator(), OldestSentFirstComparator()), emptyList(), to)
        pushExtraToDevices(to, extraPayload())
        pushWalletToDevices(to, walletPayload())
    }

    private fun syncData() = json.encodeToString(WebSyncData.serializer(), WebSyncData(
        state.contacts.map { WebConv(it.peerId, it.name, avatar = it.avatar) } + state.groups.map { WebConv(it.id, it.name, true, it.avatar) }))

    private fun extraPayload() = MessagePayload("dev_extra", webData = json.encodeToString(DevExtraData.serializer(), DevExtraData(
        state.contacts.map { DevContact(it.peerId, it.name, it.x25519Pub, it.ed25519Pub, it.avatar, it.blocked, it.muted) }, state.stories)))

    private fun walletPayload() = MessagePayload("dev_wallet", btcMnemonic = state.btcMnemonic, walletCleared = state.btcMnemonic == null)

    /** The newest [SNAPSHOT_LIMIT] messages of the chats, in the order they were sent; the notes stay on this phone. */
    fun recentMessages(newestFirst: Comparator<StoredMessage>, oldestFirst: Comparator<StoredMessage>): List<StoredMessage> =
        state.messages.filter { it.peerId != SELF_NOTES }.sortedWith(newestFirst).take(SNAPSHOT_LIMIT).sortedWith(oldestFirst)

    /**
     * 300 messages make 8 batches: 7 of 40 and one of 20.
     */
    fun snapshotBatches(msgs: List<StoredMessage>): List<List<StoredMessage>> = msgs.chunked(SNAPSHOT_BATCH)

    /** A message as a browser or a companion shows it: its file stays a pointer to the node's blob. */
    fun toWebMsg(m: StoredMessage): WebMsg {
        val g = group(m.peerId)
        return WebMsg(m.id, m.peerId, m.outgoing, m.sentAt, m.type, m.text, m.senderName, m.kind, m.fileName, g != null,
            g?.name ?: contact(m.peerId)?.name, m.edited, m.fileId, m.fileKey, m.fileNonce, m.fileHost, m.fileMime, m.fileSize, m.durationMs, m.thumb,
            when { m.read -> "read"; m.delivered -> "delivered"; m.sent -> "sent"; else -> null })
    }

    /** A new message of a chat, on every browser and companion linked. */
    fun mirrorToWeb(m: StoredMessage) {
        val (web, dev) = state.webSessions to state.deviceSessions
        // Notes stay here; nothing is mirrored without a linked session.
        if (m.peerId != SELF_NOTES && (web.isNotEmpty() || dev.isNotEmpty())) scope.launch { mirrorIdsToWeb(listOf(m), web, dev) }
    }

    /** The wallet's words, after they changed here, on each companion. */
    fun pushWalletNow() {
        if (state.deviceSessions.isNotEmpty()) scope.launch { pushWalletToDevices(state.deviceSessions, walletPayload()) }
    }

    /** Contacts and stories, after a story came or went out, on each companion. */
    fun pushExtraNow() {
        if (state.deviceSessions.isNotEmpty()) scope.launch { pushExtraToDevices(state.deviceSessions, extraPayload()) }
    }

    /** A nudge that came here buzzes the companions too. */
    fun fanNudgeNow(c: Contact) {
        if (state.deviceSessions.isNotEmpty()) scope.launch { fanNudgeToDevices(state.deviceSessions, MessagePayload("dev_nudge", c.peerId, name = c.name)) }
    }

    /** A ringing call on the companions too, where it can be accepted or declined. */
    fun fanCallNow(c: Contact, callId: String, video: Boolean) {
        if (state.deviceSessions.isNotEmpty()) scope.launch { fanCallToDevices(state.deviceSessions, MessagePayload("dev_call", name = c.name, callId = callId, callVideo = video)) }
    }

    /** The call stopped ringing here (answered, declined or gone): the companions stop showing it. */
    fun callOverOnDevices(callId: String) {
        if (state.deviceSessions.isNotEmpty()) scope.launch { notifyDevicesCallOver(state.deviceSessions, MessagePayload("dev_call_over", callId = callId)) }
    }

    /** Who may send what: a browser or a companion only while linked, the primary to its companion, a dev_link only with the secret shown. */
    private fun fromLinkedPeer(from: String, p: MessagePayload): Boolean = when {
        p.type.startsWith("web_") -> state.webSessions.any { it.peerId == from }
        // A dev_link is accepted only in companion mode, before linking, with the secret shown.
        p.type == "dev_link" -> state.companionMode && !state.companionLinked && p.text == state.companionSecret
        // Primary payloads only from the primary this phone is linked to.
        p.type in FROM_PRIMARY -> state.companionPrimary?.peerId == from
        else -> p.type.startsWith("dev_") && state.deviceSessions.any { it.peerId == from }
    }

    private suspend fun onLinkedPayload(c: Contact, p: MessagePayload) {
        val dev = state.deviceSessions.firstOrNull { it.peerId == c.peerId }
        val data = p.webData.orEmpty()
        when (p.type) {
            // As a companion: linked by the primary, then its mirror.
            "dev_link" -> {
                // The card must be the sender's own.
                val card = p.card?.takeIf { it.peerId == c.peerId && it.ed25519Pub == c.ed25519Pub } ?: return
                mutate {
                    copy(companionLinked = true, companionPrimary = CompanionPrimary(card.peerId, card.name, card.x25519Pub, card.ed25519Pub),
                        displayName = card.name, btcMnemonic = p.btcMnemonic)
                }
                sendDevLinkOk(card)
            }
            "dev_sync" -> mutate { copy(companionConvs = json.decodeFromString(WebSyncData.serializer(), data).convs) }
            "dev_msg" -> {
                val got = json.decodeFromString(WebMsgData.serializer(), data).msgs
                val ids = got.map { it.id }.toSet()
                // Messages with the same ids are replaced, then all sorted by time.
                mutate { copy(companionMsgs = (companionMsgs.filter { it.id !in ids } + got).sortedBy { it.at }) }
            }
            "dev_sent" -> mutate { copy(companionMsgs = companionMsgs.filter { it.id !in p.ids.orEmpty() }) }
            "dev_extra" -> mutate { copy(stories = json.decodeFromString(DevExtraData.serializer(), data).stories) }
            "dev_wallet" -> mutate { copy(btcMnemonic = p.btcMnemonic.takeIf { p.walletCleared != true }) }
            "dev_nudge" -> { Nudge.play(appContext, false); lastError.value = Loc.nudgeReceived(p.name.orEmpty()) }
            "dev_call" -> companionCall.value = CompanionCallInfo(p.callId ?: return, p.name.orEmpty(), p.callVideo == true)
            "dev_call_over" -> if (companionCall.value?.callId == p.callId) companionCall.value = null
            "dev_revoke", "dev_wiped" -> mutate { copy(companionPrimary = null, companionConvs = emptyList(), companionMsgs = emptyList()) }
            // As the primary: what a browser or a companion asks of this phone.
            "web_send", "dev_send" -> {
                val d = json.decodeFromString(WebSendData.serializer(), data)
                // An unknown conversation is dropped, but the pending entry is still cleared.
                if (group(d.to) != null) sendGroupText(d.to, d.text, null, null) else if (contact(d.to) != null) sendText(d.to, d.text, null)
                dev?.let { mirrorToDeviceSessions(listOf(it), MessagePayload("dev_sent", ids = listOfNotNull(d.tmp))) }
            }
            "dev_send_voice", "dev_send_file" -> {
                val v = json.decodeFromString(WebVoiceData.serializer(), data)
                // The message id is the file id.
                val m = StoredMessage(v.fileId, v.conv, true, System.currentTimeMillis(), type = "file", fileId = v.fileId, fileKey = v.key,
                    fileNonce = v.nonce, fileName = v.name, fileMime = v.mime, fileSize = v.size, fileHost = v.host, kind = v.kind ?: "audio",
                    thumb = v.thumb, durationMs = v.durMs)
                // A group gets the file again from here; a contact the very blob the companion uploaded.
                if (group(v.conv) != null) forwardFile(m, v.conv) else if (contact(v.conv) != null) forwardFileMessage(m, v.conv)
                dev?.let { mirrorToDeviceSessions(listOf(it), MessagePayload("dev_sent", ids = listOfNotNull(v.tmp))) }
            }
            "dev_sync_req" -> dev?.let { sendDeviceSnapshot(it) }
            "dev_nudge_send" -> p.text?.let { nudge(it) }
            "dev_call_accept" -> if (callState.value?.callId == p.callId) answerCall()
            "dev_call_reject" -> if (callState.value?.callId == p.callId) rejectCall()
            "dev_story_publish" -> publishStoryFromBlob(p.host ?: return, p.key ?: return, p.nonce ?: return, p.fileId ?: return, p.name.orEmpty(),
                p.kind ?: "image", null, null, null)
            "dev_story_delete" -> state.stories.filter { it.id in p.ids.orEmpty() && it.peerId == state.identity?.peerId }.forEach(::deleteMyStory)
            "dev_story_react" -> state.stories.firstOrNull { it.id in p.ids.orEmpty() }?.let { reactToStory(it, p.text?.takeIf { e -> e.isNotEmpty() }, p.thumb) }
            "dev_story_reply" -> state.stories.firstOrNull { it.id in p.ids.orEmpty() }?.let { replyToStory(it, p.text.orEmpty(), p.thumb) }
        }
    }

    /** This phone as a companion: keys of its own and a secret, shown as a QR for the primary to scan. */
    fun startDeviceLink() {
        // A companion gets its own keys and a fresh secret.
        mutate { copy(identity = CryptoEngine.generateIdentity(), companionMode = true, companionSecret = randomId("link")) }
        unlock.value = UnlockState.UNLOCKED
        startNetworking()
    }

    fun deviceLinkQrText(): String? {
        val id = state.identity?.takeIf { state.companionMode } ?: return null
        // The phone's model names it to the primary.
        val card = WebLinkCard(peerId = id.peerId, name = android.os.Build.MODEL.orEmpty(), x25519Pub = id.xPub, ed25519Pub = id.edPub,
            secret = state.companionSecret.orEmpty())
        return DEVICE_LINK_PREFIX + B64.encUrlNoPad(json.encodeToString(WebLinkCard.serializer(), card).toByteArray())
    }

    /** The companion forgets its keys and the mirror, as a wipe does; the primary keeps its account. */
    fun logoutCompanion() {
        // Runs the full wipe in the background.
        scope.launch { wipe(appContext) }
    }

    fun resyncCompanion() {
        state.companionPrimary?.let { p -> scope.launch { resyncCompanion(p) } }
    }

    /** A text typed on the companion: pending in its thread until the primary has sent it. */
    fun sendCompanionText(conv: String, text: String) {
        val p = state.companionPrimary ?: return
        if (text.isBlank()) return
        // The pending entry shows at once; its temporary id clears it once sent.
        val tmp = addCompanionPending(conv, "text", text.trim(), null, null)
        scope.launch { sendCompanionText(p, conv, text.trim(), tmp) }
    }

    /** A file or voice note from the companion: pending, uploaded here, then sent by the primary. */
    fun sendCompanionMedia(conv: String, bytes: ByteArray, kind: String, name: String, mime: String, durMs: Long?, thumb: String? = null) {
        val p = state.companionPrimary ?: return
        val tmp = addCompanionPending(conv, "file", null, kind, name)
        scope.launch { sendCompanionMedia(bytes, p, kind == "audio", conv, name, mime, durMs, tmp, kind, thumb) }
    }

    private fun addCompanionPending(conv: String, type: String, text: String?, kind: String?, name: String?): String {
        val tmp = randomId("tmp")
        mutate { copy(companionMsgs = companionMsgs + WebMsg(tmp, conv, true, System.currentTimeMillis(), type, text, kind = kind, fileName = name, st = "pending")) }
        return tmp
    }

    /** Accepted here, the call is answered on the primary, where it is spoken. */
    fun acceptCompanionCall() {
        // Needs both a primary and a ringing call.
        val (p, call) = (state.companionPrimary ?: return) to (companionCall.value ?: return)
        companionCall.value = null
        lastError.value = Loc.companionCallAccepted
        scope.launch { acceptCompanionCall(p, call) }
    }

    fun rejectCompanionCall() {
        val (p, call) = (state.companionPrimary ?: return) to (companionCall.value ?: return)
        companionCall.value = null
        scope.launch { com.evbevan.app.rejectCompanionCall(p, call) }
    }
}

/** The core's IO scope, for the top-level pieces that launch from outside the object. */
val ioScope get() = EvbevanCore.scope
