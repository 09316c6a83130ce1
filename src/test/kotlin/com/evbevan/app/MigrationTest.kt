/*
 * Tests how the app takes over data from elsewhere: from the older app through its
 * MigrateProvider, and from another phone through a move code and an encrypted state file. It also
 * checks the notice shown when a node refuses the account. The old app is registered with oldApp
 * before the activity starts, so the first start already finds it. Its migrated flag then shows
 * whether this app told it to commit. here() points every host in a LocalState at the harness
 * node, so a state moved in keeps talking to the same local server.
 */
package com.evbevan.app

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.HeadlessCompose
import androidx.compose.runtime.mutableStateOf
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebLinkCard
import com.evbevan.app.net.RendezvousClient
import com.evbevan.app.ui.runMigration
import com.evbevan.oldapp.MigrateProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    /**
     * A getter, so every use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val h = AppHarness()

    @After fun stop() = h.stop()

    /** [s] pointed at this machine, as AppHarness.seed points the app's own state. */
    private fun here(s: LocalState) = s.copy(rendezvous = listOf(h.url), staticMapHost = h.url, klipyAssetHost = "${h.url}/klipy-cdn", updateHost = h.url)

    /** The old app's state: Lea and her contact Bob. */
    private fun lea() = here(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Lea",
        contacts = CryptoEngine.generateIdentity().let { listOf(Contact(it.peerId, "Bob", it.xPub, it.edPub)) }))

    /** The old app beside this one, holding [s]. */
    private fun oldApp(s: LocalState?) =
        Robolectric.setupContentProvider(MigrateProvider::class.java, MigrateProvider.AUTHORITY).apply { state = s }

    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), EvbevanCore.state.identity!!) }

    @Test
    fun aFirstStartTakesLeaFromTheOldAppAndTheNoticeStaysUntilAcknowledged() {
        // The old app holds Lea before the activity is built, so the first start migrates
        // automatically.
        val old = oldApp(lea())
        h.seed()
        val ui = SceneDriver(HeadlessCompose.sceneOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
        // The automatic-migration text is already on screen right after setup, before the import
        // has finished.
        assertTrue(ui.texts().contains(Loc.autoMigrating))
        ui.waitFor("Home with Lea's contact") { ui.texts().contains("Bob") }
        assertTrue("the old app was told to commit", old.migrated)
        assertEquals("Lea", EvbevanCore.state.displayName)
        val notice = "Your old Evbevan data was migrated"
        // Lets pending work settle so the notice, shown after Home, is on screen.
        ui.idle()
        assertTrue(ui.texts().contains(notice))
        // The notice stays until OK is tapped, then goes away.
        ui.tap(ui.byText("OK"))
        assertFalse(ui.texts().contains(notice))
    }

    @Test
    fun theBannerShowsOnlyWhenTheOldAppHoldsAnIdentityAndBringsItOver() {
        // An old app with an empty state has no identity, so no banner is offered.
        val old = oldApp(LocalState())
        h.seed()
        val (_, ui) = h.start()
        ui.waitFor("first run") { ui.texts().contains(Loc.createIdentity) }
        ui.idle()
        assertFalse(ui.texts().contains(Loc.migrateFoundTitle))
        // The old app gets an identity; the first-run screen opens again.
        old.state = lea()
        // A fresh activity runs the check again and now finds Lea.
        val again = SceneDriver(HeadlessCompose.sceneOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
        again.waitFor("banner") { again.texts().contains(Loc.migrateFoundTitle) }
        again.tap(again.byText(Loc.migrateImportButton))
        again.waitFor("Home with Lea's contact") { again.texts().contains("Bob") }
        // The commit flag is set after the import, so the test waits for it instead of asserting
        // at once.
        again.waitFor("the old app told to commit") { old.migrated }
    }

    @Test
    fun theOldAppIsToldToCommitOnlyAfterAnImportThatWorked() = runBlocking {
        // With no state in the old app, runMigration must fail.
        val old = oldApp(null)
        h.seed()
        h.start()
        val error = mutableStateOf<String?>(null)
        // busy starts true; the failed run must set the error and clear busy again.
        val busy = mutableStateOf(true)
        runMigration(app, "com.evbevan.app", error, busy)
        assertEquals(Loc.migrateImportFailed, error.value)
        assertFalse(busy.value)
        // A failed import never tells the old app to commit.
        assertFalse(old.migrated)
        old.state = lea()
        // The same call with Lea present succeeds, commits the old app and loads her name.
        runMigration(app, "com.evbevan.app", error, busy)
        assertTrue(old.migrated)
        assertEquals("Lea", EvbevanCore.state.displayName)
    }

    @Test
    fun aNodesRefusalShowsTheRestrictionNoticeAndTheAppealOpensInTheBrowser() {
        // A local server on a free port (port 0) answers every path with 403 and a JSON error.
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val b = """{"error":"account restricted"}""".toByteArray()
                ex.sendResponseHeaders(403, b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
            start()
        }
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        // Rewrites the saved state file between seed and start, so the app's only rendezvous is
        // the refusing server.
        h.stateFile.writeText(EvbevanCore.json.encodeToString(LocalState.serializer(),
            h.saved().copy(rendezvous = listOf("http://127.0.0.1:${refusing.address.port}"))))
        val (_, ui) = h.start()
        ui.waitFor("notice") { ui.texts().contains("Account restricted") }
        ui.tap(ui.byText("Request appeal"))
        // Tapping the appeal starts a VIEW activity, which is the browser, with the appeal
        // address.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://vendor.example/appeal", browser.dataString)
        assertTrue("the notice stays", ui.texts().contains("Account restricted"))
        refusing.stop(0)
    }

    @Test
    fun anOfferForTheShownCodeMovesKaiHereAndOneWithAnotherHashIsRefused() {
        h.seed()
        val (_, ui) = h.start()
        // On first run the move button shows a waiting screen, and cancel returns to the first-run
        // screen. The test then opens it a second time.
        ui.tap(ui.byText(Loc.migrateButton))
        ui.waitFor("waiting screen") { ui.texts().containsAll(listOf(Loc.moveHere, Loc.moveCancel)) }
        ui.tap(ui.byText(Loc.moveCancel))
        ui.waitFor("first run") { ui.texts().contains(Loc.createIdentity) }
        ui.tap(ui.byText(Loc.migrateButton))
        ui.waitFor("waiting screen") { ui.texts().contains(Loc.moveHere) }
        val code = EvbevanCore.state.moveCode!!
        // The code is shown in groups of three characters separated by spaces.
        assertTrue(ui.texts().contains(code.chunked(3).joinToString(" ")))
        // The card from the move QR gives the peer id and X25519 key that the offer must be
        // addressed to.
        val card = EvbevanCore.parseMoveQr(EvbevanCore.moveQrText()!!)!!

        val kai = TestPeer(h.url, "Kai")
        // Kai's whole state, with hosts pointed here, is serialized. It is the plain text whose
        // SHA-256 the good offer carries.
        val plain = EvbevanCore.json.encodeToString(LocalState.serializer(), here(LocalState(identity = kai.id, displayName = "Kai"))).toByteArray()
        // encryptBlob returns the ciphertext and its key and nonce. Only the ciphertext is
        // uploaded; the key and nonce travel in the offer.
        val enc = CryptoEngine.encryptBlob(plain)
        val fileId = runBlocking { RendezvousClient(RendezvousClient.defaultHttp()).uploadFile(h.url, enc.ciphertext) }
        // Every offer names the shown code and the uploaded file; only the file hash differs
        // between the two offers.
        fun offer(sha: String) = MessagePayload("move_offer", code, fileId = fileId, key = enc.keyB64, nonce = enc.nonceB64, host = h.url, fileHash = sha)

        // A hash that does not match the file is refused. The waiting screen stays and the
        // identity is still the one the card named.
        kai.send(card.peerId, card.x25519Pub, offer(CryptoEngine.sha256Hex("another state".toByteArray())))
        refresh()
        ui.waitFor("refused") { ui.texts().contains(Loc.moveFailed) }
        assertTrue(ui.texts().contains(Loc.moveHere))
        assertEquals(card.peerId, EvbevanCore.state.identity!!.peerId)

        // With the right hash, the state file is taken over: Kai's identity and name replace the
        // old ones, and Kai gets a move_ack.
        kai.send(card.peerId, card.x25519Pub, offer(CryptoEngine.sha256Hex(plain)))
        refresh()
        var got: List<MessagePayload> = emptyList()
        ui.waitFor("Kai on Home") { got += kai.inbox().map { it.second }; ui.texts().contains(Loc.tabNetwork) }
        assertEquals(kai.id, EvbevanCore.state.identity)
        assertEquals("Kai", EvbevanCore.state.displayName)
        assertTrue("the old phone heard of it", got.any { it.type == "move_ack" })
    }

    @Test
    fun movingOutSendsAnOfferTheNewPhoneOpensThenUndoBringsHomeBack() {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        val (a, ui) = h.start()
        val me = EvbevanCore.state.identity!!
        ui.tap(ui.byText(Loc.tabIdentity))
        // The identity tab's scan button starts a scanner activity for a result. The test answers
        // it below instead of scanning.
        ui.tap(ui.shown(Loc.scanQrIdentity))
        val newPhone = TestPeer(h.url, "new")
        val card = WebLinkCard(peerId = newPhone.id.peerId, x25519Pub = newPhone.id.xPub, ed25519Pub = newPhone.id.edPub)
        // The move QR is the prefix followed by the new phone's card as JSON in URL-safe base64
        // without padding.
        val qr = "dicra-move:" + B64.encUrlNoPad(EvbevanCore.json.encodeToString(WebLinkCard.serializer(), card).toByteArray())
        ui.waitFor("scanner") { shadowOf(a).peekNextStartedActivityForResult() != null }
        // Returns RESULT_OK with the QR text in SCAN_RESULT, as a scanner would.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", qr))
        ui.waitFor("confirm") { ui.texts().contains(Loc.moveConfirmTitle) }
        // A five-digit code is rejected with the bad-code message; six digits are accepted.
        ui.setText(ui.textFields().last(), "12345")
        ui.tap(ui.byText(Loc.ok))
        assertTrue(ui.texts().contains(Loc.moveBadCode))
        ui.setText(ui.textFields().last(), "123456")
        ui.tap(ui.byText(Loc.ok))

        var offer: MessagePayload? = null
        // `offer ?:` keeps the first move_offer found, so later polls cannot replace it with null.
        ui.waitFor("the offer") { offer = offer ?: newPhone.inbox().map { it.second }.firstOrNull { it.type == "move_offer" }; offer != null }
        val p = offer!!
        // The confirmed code travels as the offer's text.
        assertEquals("123456", p.text)
        // The five-minute hold keeps this phone off its inbox while the new one takes over.
        assertTrue(EvbevanCore.migrationHoldUntil - System.currentTimeMillis() in 290_000..300_000)
        assertTrue(EvbevanCore.migrationBlocked())
        // The test takes the new phone's part: it downloads the file and decrypts it with the
        // offer's key and nonce. The SHA-256 must equal fileHash, and the state inside must hold
        // this phone's identity.
        val plain = CryptoEngine.decryptBlob(runBlocking { RendezvousClient(RendezvousClient.defaultHttp()).downloadFile(p.host!!, p.fileId!!) }, p.key!!, p.nonce!!)
        assertEquals(p.fileHash, CryptoEngine.sha256Hex(plain))
        assertEquals(me, EvbevanCore.json.decodeFromString(LocalState.serializer(), plain.decodeToString()).identity)
        assertTrue(ui.texts().contains(Loc.moveWaiting))

        // The new phone's ack moves this phone to the done screen. Undo lifts the hold and returns
        // Home.
        newPhone.send(me.peerId, me.xPub, MessagePayload("move_ack"))
        ui.waitFor("moved") { ui.texts().contains(Loc.moveDoneTitle) }
        ui.tap(ui.byText(Loc.moveUndo))
        ui.waitFor("Home") { ui.texts().contains(Loc.tabNetwork) }
        assertFalse(EvbevanCore.migrationBlocked())
    }
}
