package com.evbevan.app

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import com.evbevan.app.call.CallUiState
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Group
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import java.io.File
import java.security.SecureRandom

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
    data class NodoSugerido(val actual: String, val msActual: Long, val propuesto: String, val msPropuesto: Long)

    lateinit var appContext: Context
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val rng = SecureRandom()

    @Volatile
    var state: LocalState = LocalState()
        private set

    val unlock = MutableStateFlow(UnlockState.INITIALIZING)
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
    val identityMoving = MutableStateFlow<Move?>(null)
    val identityMoved = MutableStateFlow(false)
    val autoMigrating = MutableStateFlow(false)
    val migrationWallVisible = MutableStateFlow(false)
    val migrationCompletedNotice = MutableStateFlow(false)
    val pendingShare = MutableStateFlow<Share?>(null)
    val pendingOpenConv = MutableStateFlow<String?>(null)
    val pendingWalletKeys = MutableStateFlow(false)
    val nodoMasRapido = MutableStateFlow<NodoSugerido?>(null)
    val updateAvailable = MutableStateFlow(false)
    val callState = MutableStateFlow<CallUiState?>(null)
    val callMinimized = MutableStateFlow(false)

    private val stateFile get() = File(appContext.filesDir, "state.json")

    /** Loads the state once per process; later calls (receivers, the activity again) find it loaded. */
    @Synchronized
    fun init(ctx: Context) {
        if (::appContext.isInitialized && appContext === ctx.applicationContext) return
        appContext = ctx.applicationContext
        Loc.init()
        loadState()
    }

    private fun loadState() {
        val f = stateFile
        val loaded = runCatching {
            if (f.exists()) json.decodeFromString(LocalState.serializer(), f.readText()) else LocalState()
        }
        // An unreadable file is kept as it is: StorageCorruptScreen offers to retry or to start over.
        storageError.value = loaded.isFailure
        state = loaded.getOrElse { LocalState() }
        publish()
        unlock.value = when {
            state.identity == null -> UnlockState.FIRST_RUN
            !state.requireUnlock -> UnlockState.UNLOCKED
            deviceSecure() -> UnlockState.LOCKED
            // The app lock is on but the phone has no lock to pass: nothing can open it.
            else -> UnlockState.LOCKED_HARD
        }
    }

    private fun deviceSecure(): Boolean =
        appContext.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    private fun publish() {
        val s = state
        identity.value = s.identity
        contacts.value = s.contacts
        groups.value = s.groups
        messages.value = s.messages
        themeMode.value = s.themeMode
        hideCrypto.value = s.hideCrypto
        hideToday.value = s.hideToday
        hideNews.value = s.hideNews
        proximityEnabled.value = s.proximityEnabled
        hasWallet.value = s.btcMnemonic != null
        renameNoticeSeen.value = s.renameNoticeSeen
        identityMoved.value = s.identityMovedAt != 0L
    }

    /** Applies [f] to the state, publishes it and writes it to the files dir. */
    @Synchronized
    fun mutate(f: LocalState.() -> LocalState) {
        state = state.f()
        publish()
        writeAtomic(stateFile, json.encodeToString(LocalState.serializer(), state).toByteArray())
    }

    /** Writes through a temporary file and a rename, so a crash never leaves half a file. */
    fun writeAtomic(f: File, bytes: ByteArray) {
        val tmp = File(f.parentFile, f.name + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
    }

    fun randomId(prefix: String): String =
        prefix + "-" + System.currentTimeMillis().toString(36) + "-" + rng.nextLong().toULong().toString(36)

    fun createIdentity(name: String, avatar: String?) {
        if (name.isBlank()) return
        val id = CryptoEngine.generateIdentity()
        mutate { copy(identity = id, displayName = name.trim(), avatar = avatar) }
        unlock.value = UnlockState.UNLOCKED
    }

    /** Called when the phone's lock was passed on UnlockScreen. */
    fun unlocked() {
        if (unlock.value == UnlockState.LOCKED) unlock.value = UnlockState.UNLOCKED
    }

    fun clearError() { lastError.value = null }

    fun retryLoadState() = loadState()

    fun startOverAfterCorruption() {
        stateFile.delete()
        loadState()
    }

    fun markRenameNoticeSeen() = mutate { copy(renameNoticeSeen = true) }

    fun undoIdentityMove() = mutate { copy(identityMovedAt = 0) }

    fun acknowledgeMigrationNotice() { migrationCompletedNotice.value = false }

    fun aceptarNodoMasRapido() {
        val sug = nodoMasRapido.value ?: return
        mutate { copy(rendezvous = (listOf(sug.propuesto) + rendezvous).distinct()) }
        nodoMasRapido.value = null
    }

    fun rechazarNodoMasRapido() {
        mutate { copy(fastNodeAskedAt = System.currentTimeMillis()) }
        nodoMasRapido.value = null
    }
}
