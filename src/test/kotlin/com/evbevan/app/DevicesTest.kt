/*
 * Drives the app's multi-device features through its UI and core. These cover linking browser
 * sessions and companion phones from scanned cards, what those devices are then sent, and running
 * as a companion of another primary. The ada helper seeds a user with one contact and chat, then
 * starts the activity and keeps it. The answer helper feeds scanner, picker and saver results back
 * to that activity. Linked devices are plain test peers. awaitAt polls their inboxes while the app
 * refreshes, so each check waits for one exact payload type.
 */
package com.evbevan.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.HeadlessCompose
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.call.CallEngine
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.Story
import com.evbevan.app.model.WebConv
import com.evbevan.app.model.WebLinkCard
import com.evbevan.app.model.WebMsg
import com.evbevan.app.model.WebMsgData
import com.evbevan.app.model.WebSendData
import com.evbevan.app.model.WebSyncData
import com.evbevan.app.model.WebVoiceData
import com.evbevan.app.net.RendezvousClient
import com.evbevan.app.wallet.WalletEngine
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

/** Browsers and companion phones linked to Ada, and this app as a companion, with peers made of the project's own crypto. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    private val h = AppHarness()
    private val json = EvbevanCore.json
    private val me get() = EvbevanCore.state.identity!!
    /**
     * Payloads fetched for each peer id but not yet claimed by awaitAt. They are kept across
     * calls, because one fetch can bring several payloads that later waits look for.
     */
    private val got = HashMap<String, MutableList<MessagePayload>>()
    /**
     * Set after start, either by ada or in the companion test. Used for activity results and for
     * the Compose scene.
     */
    private lateinit var activity: MainActivity

    @After fun stop() = h.stop()

    /**
     * Runs one fetch round over all hosts, so envelopes are handled while a test waits.
     */
    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }

    /** Ada with Bob as a contact and his [texts] in their chat, oldest first. */
    private fun ada(bob: TestPeer, texts: List<String>, mnemonic: String? = null): SceneDriver {
        // Stored messages get ids m0, m1 and so on, with times 1000, 1001 and up, all incoming
        // from Bob. So the list order is the chat order.
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", btcMnemonic = mnemonic,
            contacts = listOf(Contact(bob.id.peerId, "Bob", bob.id.xPub, bob.id.edPub)),
            messages = texts.mapIndexed { i, t -> StoredMessage("m$i", bob.id.peerId, false, 1_000L + i, type = "text", text = t) }))
        // start returns the activity and a driver; the activity is kept for result handling.
        return h.start().let { (a, ui) -> activity = a; ui }
    }

    /** What [peer] received, fetched while the app fetches its own, until a [type] that [match]es arrives. */
    private fun awaitAt(ui: SceneDriver, peer: TestPeer, type: String, match: (MessagePayload) -> Boolean = { true }): MessagePayload {
        val mine = got.getOrPut(peer.id.peerId) { mutableListOf() }
        // Each round refreshes the app before reading the peer's inbox, so replies to what the app
        // just handled can land first.
        ui.waitFor("${peer.name} gets $type") { refresh(); mine += peer.inbox().map { it.second }; mine.any { it.type == type && match(it) } }
        // The match is removed, so a later wait for the same type needs a new payload. Unmatched
        // payloads stay for later waits.
        return mine.first { it.type == type && match(it) }.also { mine.remove(it) }
    }

    /** Answers the activity started last for a result: the scanner's text, or null for a cancelled scan. */
    private fun answer(ui: SceneDriver, result: Intent?, ok: Boolean = true) {
        // Waits until the activity has asked for a result, so the answer never comes before the
        // request.
        ui.waitFor("a result asked for") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Takes the next started intent and answers it with RESULT_OK or RESULT_CANCELED and the
        // given data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
    }

    /**
     * A link card as the scanner would read it: the prefix followed by the card's JSON in
     * URL-safe, unpadded base64.
     */
    private fun qr(prefix: String, peer: TestPeer, secret: String) = prefix + B64.encUrlNoPad(json.encodeToString(WebLinkCard.serializer(),
        WebLinkCard(peerId = peer.id.peerId, name = peer.name, x25519Pub = peer.id.xPub, ed25519Pub = peer.id.edPub, secret = secret)).toByteArray())

    /**
     * The browser form puts the card after the # of a web address.
     */
    private fun webQr(peer: TestPeer) = "https://web.ostrel.example/#" + qr("", peer, "s3cret")

    /**
     * The message texts of a web_msg or dev_msg payload, in batch order.
     */
    private fun texts(p: MessagePayload) = json.decodeFromString(WebMsgData.serializer(), p.webData!!).msgs.map { it.text }

    private fun convs(p: MessagePayload) = json.decodeFromString(WebSyncData.serializer(), p.webData!!).convs.map { it.name }

    /** Taps the last node showing [text]: a dialog's button that repeats the one that opened it. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun SceneDriver.tapLast(text: String) {
        // Collects every unmerged node of every semantics owner in tree order. It taps the last
        // one showing the text, which the tests rely on to hit the confirm button rather than the
        // button that opened the dialog.
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        HeadlessCompose.sceneOf(activity).semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        tap(out.last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true })
    }

    @Test
    fun aScannedBrowserGetsTheSnapshotAndNewMessagesSendsToAContactAndIsToldOfItsRevoke() {
        val bob = TestPeer(h.url, "Bob")
        val web = TestPeer(h.url, "Firefox")
        val ui = ada(bob, listOf("hi Ada"))
        ui.tap(ui.byText(Loc.tabIdentity))
        ui.tap(ui.shown(Loc.webSessionsButton))
        ui.tap(ui.byText(Loc.webScan))
        // The first scan is cancelled, so nothing may be linked and the empty-sessions text stays.
        answer(ui, null, ok = false)
        ui.idle()
        assertTrue("a cancelled scan links nothing", EvbevanCore.state.webSessions.isEmpty() && ui.texts().contains(Loc.webNoSessions))
        ui.tap(ui.byText(Loc.webScan))
        // The second scan returns the browser's card.
        answer(ui, Intent().putExtra("SCAN_RESULT", webQr(web)))
        ui.waitFor("the session listed") { ui.texts().contains("Firefox") }
        // The browser receives the secret from its own card together with Ada's card. It also gets
        // the conversation list and the chat's messages.
        val link = awaitAt(ui, web, "web_link")
        assertEquals("s3cret", link.text)
        assertEquals(me.peerId, link.card!!.peerId)
        assertEquals(listOf("Bob"), convs(awaitAt(ui, web, "web_sync")))
        awaitAt(ui, web, "web_msg") { texts(it) == listOf("hi Ada") }

        // A new text from Bob is mirrored to the browser without being asked for.
        bob.sendTo(me, MessagePayload("text", "still there?"))
        awaitAt(ui, web, "web_msg") { texts(it) == listOf("still there?") }
        // The browser asks Ada to send to Bob, and Bob must get it as a plain text.
        web.sendTo(me, MessagePayload("web_send", webData = json.encodeToString(WebSendData.serializer(), WebSendData(bob.id.peerId, "from the browser"))))
        awaitAt(ui, bob, "text") { it.text == "from the browser" }

        ui.tap(ui.byText(Loc.webRevoke))
        ui.waitFor("confirm") { ui.texts().contains(Loc.webRevokeDialogBody) }
        // The confirm button has the same label as the button that opened the dialog.
        ui.tapLast(Loc.webRevoke)
        awaitAt(ui, web, "web_revoke")
        ui.waitFor("no sessions") { ui.texts().contains(Loc.webNoSessions) }
    }

    @Test
    fun aLinkedCompanionGetsTheSnapshotMessagesNudgesAndCallsUntilRevoked() {
        val bob = TestPeer(h.url, "Bob")
        val phone = TestPeer(h.url, "Pixel")
        // A wallet phrase is seeded so the link can be checked to carry it.
        val words = WalletEngine.newMnemonic()
        val ui = ada(bob, listOf("hi Ada"), words)
        ui.tap(ui.byText(Loc.tabIdentity))
        ui.tap(ui.shown(Loc.otherDevicesButton))
        ui.tap(ui.byText(Loc.deviceLinkSession))
        answer(ui, Intent().putExtra("SCAN_RESULT", qr("dicra-link:", phone, "s3cret")))
        val link = awaitAt(ui, phone, "dev_link")
        // The link payload carries the card's secret, Ada's name and her wallet phrase.
        assertEquals(listOf("s3cret", "Ada", words), listOf(link.text, link.card!!.name, link.btcMnemonic))
        assertEquals(listOf("Bob"), convs(awaitAt(ui, phone, "dev_sync")))
        awaitAt(ui, phone, "dev_msg") { texts(it) == listOf("hi Ada") }
        // The phrase also comes in a dev_wallet payload of its own.
        assertEquals(words, awaitAt(ui, phone, "dev_wallet").btcMnemonic)

        bob.sendTo(me, MessagePayload("text", "news"))
        awaitAt(ui, phone, "dev_msg") { texts(it) == listOf("news") }
        bob.sendTo(me, MessagePayload("nudge"))
        // A nudge is forwarded with the sender's name.
        assertEquals("Bob", awaitAt(ui, phone, "dev_nudge").name)

        // Bob calls; the companion accepts, so this phone answers and the companion stops ringing.
        var sdp: String? = null
        // A real call engine plays Bob's phone only to produce an offer SDP; its callbacks do
        // nothing.
        val bobsPhone = CallEngine(RuntimeEnvironment.getApplication(), emptyList(), true, onLocalIce = {}, onConnected = {}, onNetworkTrouble = {}, onClosed = {})
        bobsPhone.createOffer { sdp = it }
        ui.waitFor("offer") { sdp != null }
        bob.sendTo(me, MessagePayload("call_offer", callId = "c1", sdp = sdp))
        assertEquals("Bob", awaitAt(ui, phone, "dev_call") { it.callId == "c1" }.name)
        phone.sendTo(me, MessagePayload("dev_call_accept", callId = "c1"))
        // Once the companion accepts, it is told the call is over for it, and Bob gets his answer
        // from this phone.
        awaitAt(ui, phone, "dev_call_over") { it.callId == "c1" }
        awaitAt(ui, bob, "call_answer") { it.callId == "c1" }
        ui.tap(ui.byText(Loc.callHangUp))
        ui.waitFor("call over") { EvbevanCore.callState.value == null }
        bobsPhone.close()

        ui.tap(ui.byText(Loc.deviceRevoke))
        ui.waitFor("confirm") { ui.texts().contains(Loc.deviceRevokeConfirmText) }
        ui.tapLast(Loc.deviceRevoke)
        awaitAt(ui, phone, "dev_revoke")
        ui.waitFor("no devices") { ui.texts().contains(Loc.deviceNoSessions) }
    }

    @Test
    fun asACompanionTheThreadShowsThePrimarysSnapshotTextsFilesNudgesAndStoryRepliesGoThroughItThenResyncBackupAndLogout() {
        val ada = TestPeer(h.url, "Ada")
        val bob = TestPeer(h.url, "Bob")
        // No identity is seeded, so the app opens at first run, where linking to an existing
        // primary is offered.
        h.seed()
        val ui = h.start().let { (a, ui) -> activity = a; ui }
        ui.tap(ui.shown(Loc.linkExisting))
        ui.waitFor("waiting") { ui.texts().contains(Loc.deviceLinkWaiting) }
        // Parses the QR the app shows, using the link prefix, to get the companion's key card and
        // secret. Ada then addresses the companion through these.
        val card = EvbevanCore.parseMoveQr(EvbevanCore.deviceLinkQrText()!!, "dicra-link:")!!
        fun primarySends(p: MessagePayload) = ada.send(card.peerId, card.x25519Pub, p)
        // Ada answers as primary with the secret and her card. She then sends the conversation
        // list and one message from Bob.
        primarySends(MessagePayload("dev_link", card.secret, card = ada.card))
        primarySends(MessagePayload("dev_sync", webData = json.encodeToString(WebSyncData.serializer(), WebSyncData(listOf(WebConv(bob.id.peerId, "Bob"))))))
        primarySends(MessagePayload("dev_msg", webData = json.encodeToString(WebMsgData.serializer(),
            WebMsgData(listOf(WebMsg("m1", bob.id.peerId, false, 1_000, "text", "hi from Bob"))))))
        // The companion confirms with the same secret.
        assertEquals(card.secret, awaitAt(ui, ada, "dev_link_ok").text)
        ui.waitFor("Bob's chat") { refresh(); ui.texts().contains("Bob") }
        ui.tap(ui.byText("Bob"))
        ui.waitFor("the thread") { ui.texts().contains("hi from Bob") }

        // The last text field is the message box.
        ui.setText(ui.textFields().last(), "hello Bob")
        ui.tap(ui.byDesc(Loc.send))
        // The text reaches Ada as a dev_send naming Bob. Its tmp id is used below.
        val text = json.decodeFromString(WebSendData.serializer(), awaitAt(ui, ada, "dev_send").webData!!)
        assertEquals(listOf(bob.id.peerId, "hello Bob"), listOf(text.to, text.text))

        // 3000 bytes cycling through 0 to 6, so the round trip can be checked byte for byte.
        val bytes = ByteArray(3000) { (it % 7).toByte() }
        ui.tap(ui.byDesc(Loc.attach))
        val picked = Uri.parse("content://picker.example/notes.bin")
        // The picked URI is served from memory through the shadow content resolver.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))
        answer(ui, Intent().setData(picked))
        // The companion hands Ada a host, file id, key and nonce. Downloading and decrypting with
        // these must give back the same bytes.
        val file = json.decodeFromString(WebVoiceData.serializer(), awaitAt(ui, ada, "dev_send_file").webData!!)
        val blob = runBlocking { RendezvousClient(RendezvousClient.defaultHttp()).downloadFile(file.host, file.fileId) }
        assertArrayEquals(bytes, CryptoEngine.decryptBlob(blob, file.key, file.nonce))
        // The primary's word that both went takes them out of the pending list.
        primarySends(MessagePayload("dev_sent", ids = listOf(text.tmp!!, file.tmp!!)))
        // Each round refreshes, so the dev_sent is handled before the pending check.
        ui.waitFor("nothing pending") { refresh(); EvbevanCore.state.companionMsgs.none { it.st == "pending" } }

        ui.tap(ui.byDesc(Loc.companionMenu))
        ui.tap(ui.byText(Loc.companionRefresh))
        awaitAt(ui, ada, "dev_sync_req")
        // Waits for the menu to close before the next tap.
        ui.waitFor("menu closed") { !ui.texts().contains(Loc.companionRefresh) }
        ui.tap(ui.byDesc(Loc.nudge))
        assertEquals(bob.id.peerId, awaitAt(ui, ada, "dev_nudge_send").text)
        EvbevanCore.replyToStory(Story("s1", bob.id.peerId, createdAt = 1_000), "nice", null)
        // A story reply from the companion goes to Ada, tagged with the story id.
        assertEquals(listOf("s1"), awaitAt(ui, ada, "dev_story_reply") { it.text == "nice" }.ids)

        ui.tap(ui.byText(Loc.tabIdentity))
        // The mirror's backup, under its own name.
        ui.tap(ui.shown(Loc.backupExport))
        // The last two text fields both get the same passphrase.
        ui.textFields().takeLast(2).forEach { ui.setText(it, "secret1") }
        ui.tap(ui.byText(Loc.backupCreate))
        ui.waitFor("saver") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The suggested name must be the fixed prefix, then eight digits, then .vsb.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE)!!.matches(Regex("dicra-espejo-\\d{8}\\.vsb")))
        // The saver is answered with a file in the cache dir, so the written backup can be
        // measured.
        val backup = File(RuntimeEnvironment.getApplication().cacheDir, "mirror.vsb")
        answer(ui, Intent().setData(Uri.fromFile(backup)))
        ui.waitFor("backup written") { backup.length() > 0 }
        ui.tap(ui.shown(Loc.companionLogout))
        ui.tapLast(Loc.companionLogout)
        ui.waitFor("first run") { ui.texts().contains(Loc.createIdentity) }
    }

    @Test
    fun aSnapshotCarriesTheNewestMessagesOldestFirstInBatchesAndNoNotes() {
        val bob = TestPeer(h.url, "Bob")
        val web = TestPeer(h.url, "web")
        // Five more texts than the snapshot holds, t1 up to t(limit+5), oldest first.
        val ui = ada(bob, (1..EvbevanCore.SNAPSHOT_LIMIT + 5).map { "t$it" })
        // A self note, which must not appear in any batch.
        EvbevanCore.addSelfNote("only here")
        assertTrue(EvbevanCore.linkWebSession(webQr(web)).isSuccess)
        val batches = ArrayList<List<String?>>()
        // Gathers web_msg batches until at least the limit's worth of texts has arrived.
        ui.waitFor("the snapshot") { web.inbox().forEach { (_, p) -> if (p.type == "web_msg") batches += texts(p) }; batches.sumOf { it.size } >= EvbevanCore.SNAPSHOT_LIMIT }
        // More than one batch, and none holding over 40 texts.
        assertTrue(batches.size > 1 && batches.all { it.size <= 40 })
        // With a limit of 100 this is t6 to t105 in order: the five oldest are left out.
        assertEquals((6..EvbevanCore.SNAPSHOT_LIMIT + 5).map { "t$it" }, batches.flatten())
    }

    @Test
    fun aRevokedBrowserIsNeitherMirroredNorObeyed() {
        val bob = TestPeer(h.url, "Bob")
        val web = TestPeer(h.url, "web")
        val ui = ada(bob, emptyList())
        EvbevanCore.linkWebSession(webQr(web))
        awaitAt(ui, web, "web_sync")
        // single() also checks that exactly one session exists.
        EvbevanCore.revokeWebSession(EvbevanCore.state.webSessions.single().pairId)
        awaitAt(ui, web, "web_revoke")
        // After the revoke, this browser send must be ignored. Waiting for Bob's later text gives
        // the app time to have handled both.
        web.sendTo(me, MessagePayload("web_send", webData = json.encodeToString(WebSendData.serializer(), WebSendData(bob.id.peerId, "ghost"))))
        bob.sendTo(me, MessagePayload("text", "after"))
        ui.waitFor("Bob's text") { refresh(); EvbevanCore.state.messages.any { it.text == "after" } }
        assertTrue(EvbevanCore.state.messages.none { it.text == "ghost" })
        // Bob's new text must not be mirrored to the revoked browser either.
        assertTrue(web.inbox().none { it.second.type == "web_msg" })
    }

    @Test
    fun aCompanionsFileStillPendingAfter90SecondsIsTakenBackWithAnError() = kotlinx.coroutines.test.runTest {
        val ada = TestPeer(h.url, "Ada")
        // A file message already pending under tmp id tmp-1, with the companion linked to Ada as
        // primary.
        val pending = WebMsg("tmp-1", "bob", true, 1_000, "file", kind = "file", st = "pending")
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), companionMode = true, companionLinked = true, companionMsgs = listOf(pending),
            companionPrimary = CompanionPrimary(ada.id.peerId, "Ada", ada.id.xPub, ada.id.edPub)))
        h.start()
        // Reuses the pending entry's tmp id. The checks right after expect the request sent, the
        // list emptied and the file error set.
        EvbevanCore.sendCompanionMedia(ByteArray(10), EvbevanCore.state.companionPrimary!!, false, "bob", "a.bin", "application/octet-stream", null, "tmp-1", "file", null)
        assertTrue("the primary was asked", ada.inbox().any { it.second.type == "dev_send_file" })
        assertTrue(EvbevanCore.state.companionMsgs.isEmpty())
        assertEquals(Loc.errorSendingFile, EvbevanCore.lastError.value)
    }
}
