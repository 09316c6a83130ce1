/*
 * Tests the identity tab end to end in Robolectric: the profile name, hiding news and app lock,
 * the rendezvous node list, stealth headers, backups by hand and to a picked folder, the SMS wipe,
 * updates and their integrity, push through a distributor, and the faster-node dialog. Pickers are
 * answered through the activity's shadow, FolderDocs serves a picked documents folder over a temp
 * dir, and shown() scrolls long settings into view first. Most tests seed Ada with a new identity
 * and an optional contact, start the app and switch to the tab; results are checked in the core's
 * state, in peers' inboxes and at local HTTP servers.
 */
package com.evbevan.app

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.Telephony
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage
import com.evbevan.node.UpdateHost
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** A folder picked in the phone's documents UI: a tree uri over a temp dir, as a documents provider serves it. */
class FolderDocs : ContentProvider() {
    /**
     * install must run before a test answers a picker with tree; dir is static and is replaced on
     * each install.
     */
    companion object {
        const val AUTH = "com.evbevan.test.docs"
        val tree: Uri = DocumentsContract.buildTreeDocumentUri(AUTH, "root")
        lateinit var dir: File

        fun install(): File {
            // Deleted and made again, so every test starts from an empty folder.
            dir = File(RuntimeEnvironment.getApplication().cacheDir, "picked").apply { deleteRecursively(); mkdirs() }
            Robolectric.setupContentProvider(FolderDocs::class.java, AUTH)
            return dir
        }
    }

    override fun onCreate() = true
    /**
     * The document uri comes in the "uri" extra. A delete removes the file whose document id is
     * its name. A call with a display name creates an empty file and returns its uri, using the
     * name as the document id; without one an empty Bundle is returned.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val uri = extras!!.getParcelable("uri", Uri::class.java)!!
        if (method == "android:deleteDocument") File(dir, DocumentsContract.getDocumentId(uri)).delete()
        val name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ?: return Bundle()
        File(dir, name).createNewFile()
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(tree, name)) }
    }
    /**
     * Each file gives one row with its name twice, as document id and display name; MatrixCursor
     * requires the projection to have exactly two columns.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection).apply { dir.listFiles()!!.forEach { addRow(arrayOf(it.name, it.name)) } }
    /**
     * The document id is the file name inside dir, opened in the mode asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
}

/** Scrolls [text] into view in its scrolling column and returns it, ready to tap. */
fun SceneDriver.shown(text: String): SemanticsNode {
    // Climbs to the nearest ancestor that can scroll; with none, the node comes back unscrolled.
    val n = byText(text)
    var p = n.parent
    while (p != null && p.config.getOrNull(SemanticsActions.ScrollBy) == null) p = p.parent
    // boundsInRoot is clipped to the screen; the position is not.
    p?.let { it.config[SemanticsActions.ScrollBy].action!!(0f, n.positionInRoot.y + n.size.height / 2 - it.boundsInRoot.center.y); idle(60) }
    // Read again, because the scroll changed its position.
    return byText(text)
}

@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val h = AppHarness()

    @After fun stop() = h.stop()

    private val me get() = EvbevanCore.state.identity!!

    /** Ada with Bob as a contact, on her identity tab. */
    private fun identityTab(bob: TestPeer? = null, s: LocalState = LocalState()): Pair<Activity, SceneDriver> {
        // Bob becomes a contact with his peer id and public keys.
        val contacts = listOfNotNull(bob?.let { Contact(it.id.peerId, it.name, it.id.xPub, it.id.edPub) })
        // s keeps any other fields it sets, such as messages.
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada", contacts = contacts))
        val (a, ui) = h.start()
        ui.tap(ui.byText(Loc.tabIdentity))
        return a to ui
    }

    /** Answers the activity the app started for a result, as the picker would. */
    private fun answer(a: Activity, ui: SceneDriver, data: Uri) {
        // Waits for the app to launch a picker, then answers it.
        ui.waitFor("a picker") { shadowOf(a).peekNextStartedActivityForResult() != null }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(data))
        ui.idle()
    }

    private fun disabled(n: SemanticsNode): Boolean {
        var p: SemanticsNode? = n
        // Checks the node and every ancestor, since Disabled may sit on the button that holds the
        // text rather than on the text.
        while (p != null) { if (p.config.getOrNull(SemanticsProperties.Disabled) != null) return true; p = p.parent }
        return false
    }

    @Test
    fun newNameReachesTheContactAsItsProfile() {
        val bob = TestPeer(h.url, "Bob")
        val (_, ui) = identityTab(bob)
        // The first text field holds the display name.
        ui.setText(ui.textFields().first(), "Ada L")
        ui.tap(ui.byDesc(Loc.save))
        var got: List<MessagePayload> = emptyList()
        // The new name goes to Bob in an intro payload with Ada's card.
        ui.waitFor("Bob gets the profile") { got += bob.inbox().map { it.second }; got.any { it.type == "intro" } }
        val p = got.first { it.type == "intro" }
        assertEquals("Ada L", p.text)
        assertEquals(me.peerId, p.card!!.peerId)
        assertEquals("Ada L", h.saved().displayName)
    }

    @Test
    fun hiddenNewsLeavesTheTabBarAndAppLockAsksAtTheNextStart() {
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setIsDeviceSecure(true)
        // The keyguard reports a secure, locked device before the app starts.
        keyguard.setKeyguardLocked(true)
        val (_, ui) = identityTab()
        assertTrue(ui.texts().contains(Loc.tabNews))
        ui.tap(ui.shown(Loc.hideNewsToggle))
        // Hiding news removes its tab at once.
        assertFalse(ui.texts().contains(Loc.tabNews))
        ui.tap(ui.shown(Loc.appLockToggle))
        assertTrue(h.saved().requireUnlock)
        // The next start loads the state again, as a new process does.
        EvbevanCore.retryLoadState()
        ui.idle()
        // The reloaded state asks for an unlock.
        assertTrue(ui.texts().contains(Loc.unlockButton))
    }

    private fun nodes(ui: SceneDriver, act: () -> Unit): List<String> {
        // Opens the dialog through its label, which counts the current nodes, runs act, confirms
        // with OK and returns the node list as saved.
        ui.tap(ui.shown(Loc.rendezvousNodes(EvbevanCore.state.rendezvous.size)))
        act()
        ui.tap(ui.byText(Loc.ok))
        return h.saved().rendezvous
    }

    @Test
    fun aNodeIsAddedMadeFavouriteAndRemoved() {
        val (_, ui) = identityTab()
        val other = "http://127.0.0.1:9"
        // The trailing slash is dropped, and the new node goes after the existing one.
        assertEquals(listOf(h.url, other), nodes(ui) {
            ui.waitFor("the local node's flag") { ui.texts().contains("🏠") }
            ui.setText(ui.textFields().last(), "$other/")
            ui.tap(ui.byText(Loc.addNode))
        })
        // Starring moves a node to the front.
        assertEquals(listOf(other, h.url), nodes(ui) { ui.tap(ui.byText("★")) })
        assertEquals(listOf(h.url), nodes(ui) { ui.tap(ui.byText("✕")) })
    }

    @Test
    fun theLastNodeCannotBeRemoved() {
        val (_, ui) = identityTab()
        assertEquals(listOf(h.url), nodes(ui) {
            // With one node left its ✕ is disabled, and tapping it changes nothing.
            assertTrue(disabled(ui.byText("✕")))
            ui.tap(ui.byText("✕"))
        })
    }

    @Test
    fun stealthAddsItsHeadersToTheNodeRequests() {
        val (_, ui) = identityTab()
        // The response's request is the one sent on the wire, after the client's own interceptors,
        // so it shows the headers they add.
        fun headers() = EvbevanCore.http.newBuilder().addNetworkInterceptor { c -> c.proceed(c.request()) }.build()
            .newCall(Request.Builder().url(h.url + "/").build()).execute().use { it.request.headers }
        assertNull(headers()["X-Evbevan-Pad"])
        ui.tap(ui.shown(Loc.stealthToggle))
        val on = headers()
        assertEquals("1", on["X-Evbevan-Pad"])
        // X-Evbevan-Q holds 16 to 512 lowercase hex digits.
        assertTrue(on["X-Evbevan-Q"]!!.matches(Regex("[0-9a-f]{16,512}")))
    }

    @Test
    fun backupExportedWipedAndImportedOnTheFirstRunScreen() {
        val bob = TestPeer(h.url, "Bob")
        val (a, ui) = identityTab(bob)
        val ada = me.peerId
        val file = File(app.cacheDir, "ada.vsb")
        // Fields 1 and 2 are the passphrase and its repeat, both set to the same value.
        fun pass(p: String) { ui.setText(ui.textFields()[1], p); ui.setText(ui.textFields()[2], p); ui.tap(ui.shown(Loc.exportAction)) }
        pass("12345")
        assertTrue(ui.texts().contains(Loc.backupPassShort))
        // The short passphrase is refused before any save picker opens.
        assertNull(shadowOf(a).peekNextStartedActivityForResult())
        pass("secret1")
        answer(a, ui, Uri.fromFile(file))
        // The picker gets a plain file uri, and the wait ends once the backup is written.
        ui.waitFor("backup written") { file.length() > 0 }

        ui.tap(ui.shown(Loc.deleteIdentityData))
        ui.tap(ui.byText(Loc.deleteAll))
        // Deleting everything returns the app to the first-run screen with no identity.
        ui.waitFor("first run") { ui.texts().contains(Loc.createIdentity) }
        assertNull(EvbevanCore.state.identity)

        ui.tap(ui.byText(Loc.importIdentityButton))
        answer(a, ui, Uri.fromFile(file))
        ui.setText(ui.textFields().last(), "secret2")
        ui.tap(ui.byText(Loc.importConfirm))
        // A wrong passphrase keeps the user on the import screen with an error.
        ui.waitFor("wrong password refused") { ui.texts().contains(Loc.backupWrongPass) }
        ui.setText(ui.textFields().last(), "secret1")
        ui.tap(ui.byText(Loc.importConfirm))
        ui.waitFor("home") { ui.texts().contains(Loc.tabNetwork) }
        assertEquals(ada, me.peerId)
        // The same peer id and the contact Bob come back.
        assertEquals(listOf("Bob"), EvbevanCore.state.contacts.map { it.name })
    }

    @Test
    fun autoBackupWritesItsFileInTheChosenFolder() {
        val dir = FolderDocs.install()
        val (a, ui) = identityTab()
        ui.tap(ui.shown(Loc.autoBackupTitle))
        // The picked folder is FolderDocs' tree.
        answer(a, ui, FolderDocs.tree)
        ui.setText(ui.textFields().last(), "secret1")
        ui.tap(ui.byText(Loc.ok))
        // The name follows dicra-YYYYMMDD-HHMM.vsb, as in the rotation test.
        ui.waitFor("a backup in the folder") { dir.listFiles()!!.any { it.name.matches(Regex("dicra-\\d{8}-\\d{4}\\.vsb")) && it.length() > 0 } }
        // autoBackupLast("") gives the label's fixed start, matched whatever time follows it.
        ui.waitFor("its time shown") { ui.texts().any { it.startsWith(Loc.autoBackupLast("")) } }
    }

    private fun sms(text: String) {
        // Two bytes per character; the length goes into one byte through toByte, so text over 127
        // bytes would overflow. "*blue# DELETE ALL" is 34 bytes.
        val ud = text.toByteArray(Charsets.UTF_16BE)
        // SMS-DELIVER from +1234, UCS-2 text
        val pdu = byteArrayOf(0, 4, 4, 0x91.toByte(), 0x21, 0x43, 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, ud.size.toByte()) + ud
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
        // Runs the queued broadcast so the receiver has acted before the checks.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theWipeSmsWithItsPasswordClearsTheChats() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        val bob = TestPeer(h.url, "Bob")
        val msg = StoredMessage(id = "m1", peerId = bob.id.peerId, outgoing = false, sentAt = 1, type = "text", text = "hi")
        val (_, ui) = identityTab(bob, LocalState(messages = listOf(msg)))
        // The fourth text field holds the SMS wipe password.
        ui.setText(ui.textFields()[3], "red")
        ui.tap(ui.shown(Loc.smsWipeSave))
        assertEquals("red", h.saved().smsWipePassword)
        sms("*blue# DELETE ALL")
        // The wrong password leaves the single message.
        assertEquals(1, EvbevanCore.state.messages.size)
        sms("*red# DELETE ALL")
        assertTrue(EvbevanCore.state.messages.isEmpty())
        // The wipe clears messages but keeps contacts.
        assertEquals(1, EvbevanCore.state.contacts.size)
    }

    @Test
    fun anUpdateIsOfferedOnlyWhenItsFileMatchesItsHash() {
        val dir = File(app.cacheDir, "updates")
        val updates = UpdateHost(dir)
        val host = updates.start()
        // Publishes version 2.0.0 with a 4096-byte file of counting bytes.
        updates.publish(2, "2.0.0", File(app.cacheDir, "dicra-2.0.0.apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) })
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        val (a, ui) = h.start()
        // The host is set after start and the check is run directly, with no schedule.
        EvbevanCore.mutate { copy(updateHost = host) }
        runBlocking { EvbevanCore.checkForUpdate() }
        assertTrue("the tab bar's badge", EvbevanCore.updateAvailable.value)
        ui.tap(ui.byText(Loc.tabIdentity))
        // Waits for the ready button, opens it and confirms.
        fun install() {
            ui.waitFor("the update") { ui.texts().contains(Loc.updateReadyButton("2.0.0")) }
            ui.tap(ui.shown(Loc.updateReadyButton("2.0.0")))
            ui.tap(ui.byText(Loc.update))
        }
        install()
        ui.waitFor("installer") { shadowOf(a).peekNextStartedActivity() != null }
        // The installer is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(a).nextStartedActivity.type)
        // Overwrites the published file with zeros of the same size, so only its content changes.
        File(dir, "dicra-2.0.0.apk").writeBytes(ByteArray(4096))
        install()
        ui.waitFor("refused") { ui.texts().contains(Loc.updateCorrupted) }
        // A corrupted file opens no installer.
        assertNull(shadowOf(a).peekNextStartedActivity())
        ui.tap(ui.byText(Loc.later))
        // This very build, published: the installed APK matches it.
        updates.publish(0, "1.0.0", File(app.applicationInfo.sourceDir))
        ui.tap(ui.shown("\uD83D\uDD0E  ${Loc.apkCheckButton}"))
        ui.waitFor("integrity") { ui.texts().contains(Loc.apkMatch) }
        updates.stop()
    }

    @Test
    fun pushOnRegistersAtTheNodeAndOffUnregisters() {
        val wakes = AtomicInteger()
        // Counts each request to this local server as one wake.
        val endpoint = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> wakes.incrementAndGet(); ex.sendResponseHeaders(200, -1); ex.close() }
            start()
        }
        val register = Intent(UnifiedPushClient.ACTION_REGISTER)
        // A resolvable distributor package gives the register intent a target.
        shadowOf(app.packageManager).addResolveInfoForIntent(register, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.up" } })
        val bob = TestPeer(h.url, "Bob")
        val (_, ui) = identityTab(bob)
        fun bobWrites() = bob.sendTo(me, MessagePayload(type = "text", text = "hi"))
        fun on() { ui.tap(ui.shown(Loc.upToggle)); ui.tap(ui.byText("${Loc.upUseDistributor} (org.example.up)")) }
        ui.tap(ui.shown(Loc.upToggle))
        on()
        // The distributor answers the app's registration with an endpoint.
        val token = shadowOf(app).broadcastIntents.last { it.action == register.action }.getStringExtra("token")
        app.sendBroadcast(Intent("org.unifiedpush.android.connector.NEW_ENDPOINT").setPackage(app.packageName)
            .putExtra("token", token).putExtra("endpoint", "http://127.0.0.1:${endpoint.address.port}/up"))
        ShadowLooper.idleMainLooper()
        // Bob writes on each poll until the node calls the endpoint; every attempt sends another
        // text.
        ui.waitFor("a wake at the endpoint") { bobWrites(); Thread.sleep(200); wakes.get() > 0 }
        // The distributor turns the wake into a MESSAGE, and the woken app fetches its mail.
        app.sendBroadcast(Intent("org.unifiedpush.android.connector.MESSAGE").setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        // Bob's text arrives after the wake.
        ui.waitFor("Bob's text fetched") { EvbevanCore.state.messages.any { it.text == "hi" } }
        ui.tap(ui.shown(Loc.upToggle))
        // Off: the wait ends on the first write that is followed by 200 ms with no new wake.
        ui.waitFor("no more wakes") { val n = wakes.get(); bobWrites(); Thread.sleep(200); wakes.get() == n }
        on()
        // Turning push on again brings the wakes back.
        ui.waitFor("wakes again") { val n = wakes.get(); bobWrites(); Thread.sleep(200); wakes.get() > n }
        endpoint.stop(0)
    }

    @Test
    fun theFasterNodeDialogSwitchesTheFavourite() {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        val (_, ui) = h.start()
        // The current node took 2600 ms and the other 300 ms.
        EvbevanCore.fasterNode.value = EvbevanCore.FasterNode(h.url, 2600, "http://127.0.0.1:9", 300)
        ui.idle()
        ui.tap(ui.byText(Loc.fastNodeCta))
        // The faster node becomes the favourite, and the current one stays second.
        assertEquals(listOf("http://127.0.0.1:9", h.url), h.saved().rendezvous)
    }
}
