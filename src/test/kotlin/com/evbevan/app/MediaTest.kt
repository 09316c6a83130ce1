/*
 * Runs each media feature end to end through the activity. Contacts are added from TestPeer cards,
 * and a peer's inbox on the node at h.url shows what arrived, with file blobs decrypted using the
 * key and nonce in the payload. Requests the app starts for a result, such as pickers, the camera
 * and the save dialog, are answered through the Robolectric activity shadow. Content URIs are
 * backed by input streams registered on the shadowed resolver. Screen elements are found by text,
 * by content description over a walk of the unmerged semantics tree, or through the grid's scroll
 * action. Sending and receiving run off the test thread, so most checks poll with waitFor.
 */
package com.evbevan.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.compose.HeadlessCompose
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.net.RendezvousClient
import com.evbevan.node.RendezvousNode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** The media jobs of the one-to-one chat and the self notes, through MainActivity, with a peer on the node stand-in. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val h = AppHarness()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read again at each use, since the state changes with every seed and start.
     */
    private val me get() = EvbevanCore.state.identity!!
    private val png = File("stubs/node-data/staticmap.png").readBytes()
    /**
     * Set by startAs and by tests that build the activity themselves; answer, capture and nodes
     * all read it.
     */
    private lateinit var activity: MainActivity

    /**
     * Registered before each test so the extensions the tests use resolve to these MIME types.
     */
    @Before fun types() = listOf("png" to "image/png", "jpg" to "image/jpeg", "txt" to "text/plain", "m4a" to "audio/mp4", "mp4" to "video/mp4")
        .forEach { (e, t) -> shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(e, t) }

    @After fun stop() = h.stop()

    /**
     * The default is a fresh identity with a name; passing LocalState() starts with no identity,
     * on the first run screen.
     */
    private fun startAs(s: LocalState = LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada")): SceneDriver {
        h.seed(s)
        val (a, ui) = h.start()
        activity = a
        return ui
    }

    /** Ada with [peers] as contacts, in the chat with the first one. */
    private fun chat(vararg peers: TestPeer): SceneDriver {
        val ui = startAs()
        // Cards are added through the core, not the screens, so the list row has to show up before
        // it can be tapped.
        runBlocking { peers.forEach { EvbevanCore.addContactFromCard(it.card) } }
        ui.waitFor("contact row") { ui.texts().contains(peers[0].name) }
        ui.tap(ui.byText(peers[0].name))
        ui.waitFor("chat") { ui.texts().contains(Loc.messageHint) }
        return ui
    }

    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }

    /**
     * got keeps every read, so a match seen in an earlier poll is still found; it may hold
     * repeats, and the first match in read order is returned.
     */
    private fun awaitAt(ui: SceneDriver, peer: TestPeer, type: String, cond: (MessagePayload) -> Boolean = { true }): MessagePayload {
        var got: List<MessagePayload> = emptyList()
        ui.waitFor("peer gets $type") { got += peer.inbox().map { it.second }; got.any { it.type == type && cond(it) } }
        return got.first { it.type == type && cond(it) }
    }

    /** A "file" payload's blob, fetched from the node and decrypted with the payload's key. */
    private fun blob(p: MessagePayload): ByteArray = runBlocking {
        // A new client with default http settings downloads from the host the payload names; the
        // !! calls fail the test when a file payload lacks one of these fields.
        CryptoEngine.decryptBlob(RendezvousClient(RendezvousClient.defaultHttp()).downloadFile(p.host!!, p.fileId!!), p.key!!, p.nonce!!)
    }

    /** The peer uploads [bytes] and sends them as a file. */
    private fun peerSends(peer: TestPeer, bytes: ByteArray, name: String, mime: String, kind: String): Envelope {
        val b = CryptoEngine.encryptBlob(bytes)
        val id = runBlocking { RendezvousClient(RendezvousClient.defaultHttp()).uploadFile(h.url, b.ciphertext) }
        // The refresh after the send asks EvbevanCore to fetch from its hosts for this identity,
        // so the app picks the message up.
        return peer.sendTo(me, MessagePayload(type = "file", fileId = id, key = b.keyB64, nonce = b.nonceB64, name = name, mime = mime,
            size = bytes.size.toLong(), host = h.url, kind = kind)).also { refresh() }
    }

    /** A content uri another app hands over, holding [bytes]. */
    private fun picked(name: String, bytes: ByteArray): Uri =
        Uri.parse("content://picker.example/$name").also { shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(bytes)) }

    /** Answers the activity that the app started last for a result. */
    private fun answer(data: Intent?, ok: Boolean = true): Intent {
        // Takes the pending result request off the shadow and delivers the result to it;
        // RESULT_CANCELED with null data stands for a cancelled pick.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        return started
    }

    private fun attach(ui: SceneDriver, item: String) {
        // Waits for any earlier menu to close first, so the item found after the tap belongs to
        // the newly opened menu.
        ui.waitFor("menu closed") { !ui.texts().contains(item) }
        ui.tap(ui.byDesc(Loc.attach))
        ui.waitFor("attach menu") { ui.texts().contains(item) }
        ui.tap(ui.byText(item))
    }

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        // Depth first, parent before children, over every semantics owner of the scene; unmerged
        // nodes keep each content description on its own node.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        HeadlessCompose.sceneOf(activity).semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    private fun withDesc(desc: String) = nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }

    /**
     * Matches descriptions that start with the name and a space, so "Cat" matches "Cat 1" and "Cat
     * 30" but not a word that merely begins with Cat.
     */
    private fun tiles(named: String) = nodes().filter { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it.startsWith("$named ") } == true }

    private fun menu(ui: SceneDriver, item: String) {
        ui.tap(ui.byDesc(Loc.messageOptionsTitle))
        ui.waitFor("menu") { ui.texts().contains(item) }
        ui.tap(ui.byText(item))
    }

    @Test
    fun theFirstRunScreenTakesTheDarkTheme() {
        // Empty state gives the first run screen.
        val ui = startAs(LocalState())
        ui.waitFor("first run") { ui.texts().contains(Loc.createIdentity) }
        // The pixel near the top left corner, alpha masked off, is compared with the expected
        // background colour.
        val rgb = ImageIO.read(ui.savePng(File("target/screens/first-run.png"))).getRGB(4, 4) and 0xffffff
        assertEquals(0x0B1512, rgb)
    }

    @Test
    fun picksGoAsFilesWhoseBlobsArePickedBytesAndACancelledPickSendsNothing() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        attach(ui, Loc.sendGallery)
        // The first pick is cancelled; the count of three file messages at the end proves it sent
        // nothing.
        answer(null, ok = false)
        attach(ui, Loc.sendGallery)
        answer(Intent().setData(picked("photo.png", png)))
        val photo = awaitAt(ui, bob, "file")
        assertEquals("image" to "photo.png", photo.kind to photo.name)
        assertArrayEquals(png, blob(photo))
        val notes = "buy milk".toByteArray()
        attach(ui, Loc.sendFile)
        answer(Intent().setData(picked("notes.txt", notes)))
        val doc = awaitAt(ui, bob, "file")
        assertEquals("file" to "text/plain", doc.kind to doc.mime)
        assertArrayEquals(notes, blob(doc))
        // The flash entry's label carries a clock emoji before its text, so it is matched in full.
        attach(ui, "🕑 " + Loc.flashMedia)
        answer(Intent().setData(picked("secret.png", png)))
        // The flash goes out as flash.jpg, whatever the picked file was called.
        assertEquals("flash.jpg", awaitAt(ui, bob, "file") { it.kind == "flash" }.name)
        assertEquals("the cancelled pick sent nothing", 3, EvbevanCore.state.messages.count { it.type == "file" })
    }

    @Test
    fun aScheduledTextWaitsOnTheNodeUntilItsTime() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        // Here the message field is the last text field; after the schedule dialog opens, the time
        // field is.
        ui.setText(ui.textFields().last(), "later")
        attach(ui, Loc.scheduleMessage)
        // Five minutes ahead in local time, written as hours and minutes.
        val at = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MINUTE, 5) }
        ui.setText(ui.textFields().last(), "%02d:%02d".format(at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE)))
        ui.tap(ui.byText(Loc.scheduleSend))
        // Marked sent with scheduledFor set, while the peer still has no text: the node holds it
        // until its time.
        ui.waitFor("sent to the node") { EvbevanCore.state.messages.any { it.text == "later" && it.scheduledFor != null && it.sent } }
        assertTrue(bob.inbox().none { it.second.type == "text" })
    }

    @Test
    fun aVoiceNoteRecordsAndArrivesAsAudio() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ui.tap(ui.byDesc(Loc.recordVoiceNote))
        ui.waitFor("recording") { ui.texts().any { it.contains(Loc.recordingNow) } }
        // The microphone is a device: what it recorded is written where the recorder writes.
        val voice = ByteArray(3000) { (it % 251).toByte() }
        // Written before Send is tapped, at the path where the recorder output is read from.
        File(app.cacheDir, "media-voice.m4a").writeBytes(voice)
        ui.tap(ui.byText(Loc.send))
        val p = awaitAt(ui, bob, "file")
        assertEquals("audio" to "audio/mp4", p.kind to p.mime)
        assertArrayEquals(voice, blob(p))
    }

    private fun capture(ui: SceneDriver, item: String, bytes: ByteArray) {
        attach(ui, item)
        val shot = shadowOf(activity).nextStartedActivityForResult.intent
        // The app passes an output URI in the capture intent; the test writes the shot there
        // itself and then returns RESULT_OK with no data.
        val out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        app.contentResolver.openOutputStream(out)!!.use { it.write(bytes) }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null)
    }

    @Test
    fun aCameraShotPassesThroughTheEditorAndAVideoGoesAsItIs() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        capture(ui, Loc.sendCamera, png)
        ui.waitFor("editor") { ui.texts().contains(Loc.photoDone) }
        // Rotates once in the editor before Done.
        ui.tap(ui.byText("↻"))
        ui.tap(ui.byText(Loc.photoDone))
        val p = awaitAt(ui, bob, "file")
        assertTrue(p.name!!.startsWith("editada-") && p.kind == "image")
        val (shot, sent) = listOf(png, blob(p)).map { ImageIO.read(ByteArrayInputStream(it)) }
        // The sent picture's width and height must equal the shot's height and width, so the turn
        // is baked into the bytes.
        assertEquals("turned a quarter", shot.height to shot.width, sent.width to sent.height)
        val clip = ByteArray(2048) { it.toByte() }
        capture(ui, Loc.videoBtn, clip)
        // A video skips the editor: its blob must equal the captured bytes.
        assertArrayEquals(clip, blob(awaitAt(ui, bob, "file") { it.kind == "video" }))
    }

    @Test
    fun aReceivedPictureOpensInTheViewerAndSaves() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        peerSends(bob, png, "view.png", "image/png", "image")
        ui.waitFor("picture row") { ui.texts().contains(Loc.save) }
        // The row text is the picture emoji and the file name.
        ui.tap(ui.byText("🖼 view.png"))
        ui.waitFor("viewer") { withDesc("view.png").isNotEmpty() }
        // The last node with the cancel description is tapped to close the viewer.
        ui.tap(withDesc(Loc.cancel).last())
        ui.waitFor("viewer closed") { withDesc("view.png").isEmpty() }
        ui.tap(ui.byText(Loc.save))
        ui.waitFor("save dialog") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val target = File(app.filesDir, "saved.png")
        // A file URI in filesDir answers the save request; the written bytes must equal the
        // received picture.
        answer(Intent().setData(Uri.fromFile(target)))
        ui.waitFor("saved") { target.isFile && target.readBytes().contentEquals(png) }
    }

    @Test
    fun aReceivedFileOpensInTheAppsThatTakeIt() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        peerSends(bob, "the plan".toByteArray(), "plan.txt", "text/plain", "file")
        ui.waitFor("file row") { ui.texts().contains(Loc.openWith) }
        ui.tap(ui.byText(Loc.openWith))
        ui.waitFor("chooser") { shadowOf(app).peekNextStartedActivity() != null }
        // The chooser wraps the view intent in EXTRA_INTENT; its data URI must read back the
        // decrypted text.
        val view = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW to "text/plain", view.action to view.type)
        assertEquals("the plan", app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes().decodeToString() })
    }

    @Test
    fun aReceivedVoiceNotePlaysAndTellsItsSender() {
        // Every source the shadowed MediaPlayer opens gets a two second duration, so playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        val env = peerSends(bob, ByteArray(500) { 7 }, "hi.m4a", "audio/mp4", "audio")
        ui.waitFor("voice row") { withDesc(Loc.playVoiceNote).isNotEmpty() }
        ui.tap(withDesc(Loc.playVoiceNote).first())
        ui.waitFor("playing") { ui.texts().contains("⏸") }
        // Playing sends a played receipt whose ids hold the voice note's envelope id.
        assertEquals(listOf(env.id), awaitAt(ui, bob, "played").ids)
    }

    @Test
    fun aFlashPhotoShowsOnlyOnce() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        val env = peerSends(bob, png, "flash.jpg", "image/png", "flash")
        ui.waitFor("flash row") { ui.texts().contains(Loc.flashTapToView) }
        ui.tap(ui.byText(Loc.flashTapToView))
        ui.waitFor("flash shown") { withDesc(Loc.flashPhoto).isNotEmpty() }
        // Showing the flash sends the same kind of played receipt for its envelope.
        assertEquals(listOf(env.id), awaitAt(ui, bob, "played").ids)
        ui.tap(withDesc(Loc.cancel).last())
        // After closing, the photo is gone for good and the row shows the viewed label instead of
        // the tap prompt.
        ui.waitFor("seen for good") { withDesc(Loc.flashPhoto).isEmpty() && ui.texts().contains(Loc.flashViewedLabel) }
        assertTrue(!ui.texts().contains(Loc.flashTapToView))
    }

    @Test
    fun aLocationCarriesTheShadowedCoordinatesAndALiveOneEnds() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A fresh last known fix; the shared text gives it to five decimals.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.52; longitude = 13.405; time = System.currentTimeMillis()
        })
        attach(ui, Loc.shareLocation)
        val p = awaitAt(ui, bob, "text")
        assertEquals("📍 52.52000, 13.40500", p.text)
        assertTrue(p.linkUrl!!.contains("mlat=52.52") && p.linkImage != null)
        attach(ui, "Send Live Location")
        ui.tap(ui.byText(Loc.liveLoc15))
        val live = awaitAt(ui, bob, "live_loc")
        assertTrue(live.text == "52.52000, 13.40500" && live.ttlMs!! > 0)
        attach(ui, "Stop live location")
        // Stopping sends another live_loc with ttlMs zero under the same msgId.
        assertEquals(live.msgId, awaitAt(ui, bob, "live_loc") { it.ttlMs == 0L }.msgId)
    }

    @Test
    fun aGifPickedFromThePickerReachesThePeer() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        ui.tap(ui.byDesc(Loc.stickerPickerTitle))
        ui.waitFor("grid") { withDesc("Wave hello").isNotEmpty() }
        ui.tap(withDesc("Wave hello").first())
        val p = awaitAt(ui, bob, "file")
        // A picker GIF goes out as a plain gif file with sticker unset, and its blob must equal
        // the gif in the node data directory.
        assertEquals("image/gif" to null, p.mime to p.sticker)
        assertArrayEquals(File("stubs/node-data/klipy/cdn/gifs/wave.gif").readBytes(), blob(p))
    }

    @Test
    fun aSearchInThePickerPagesOnWithItsOwnResults() {
        // Thirty dogs, then thirty cats: trending's second page would bring dogs and cats already shown.
        val data = Files.createTempDirectory("node-data").toFile().also { File(it, "klipy").mkdirs() }
        // Every entry shares one small gif rendition; only the ids and titles differ.
        val gif = """{"xs": {"gif": {"url": "https://static.klipy.com/gifs/wave-xs.gif", "width": 24, "height": 24, "size": 853}}}"""
        File(data, "klipy/gifs.json").writeText((1..60).joinToString(",", "[", "]") { i ->
            val name = if (i <= 30) "Dog $i" else "Cat ${i - 30}"
            """{"id": $i, "slug": "s$i", "title": "$name", "tags": [], "file": $gif}"""
        })
        // A second node over this data, put first in the rendezvous list so the picker queries it.
        val node = RendezvousNode(data)
        val url = node.start()
        try {
            val ui = chat(TestPeer(h.url, "Bob"))
            EvbevanCore.mutate { copy(rendezvous = listOf(url) + rendezvous) }
            ui.tap(ui.byDesc(Loc.stickerPickerTitle))
            ui.waitFor("trending") { withDesc("Dog 1").isNotEmpty() }
            ui.setText(ui.textFields().last(), "cat")
            ui.waitFor("the search") { withDesc("Cat 1").isNotEmpty() }
            ui.waitFor("the search's second page at the end of the grid") {
                // Walks up from a cat tile to the first ancestor that can scroll to an index,
                // which is the grid.
                val grid = generateSequence(tiles("Cat").first()) { it.parent }.first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
                val toIndex = grid.config[SemanticsActions.ScrollToIndex].action!!
                // To the last cat once the second page is in; until then to the end of the first, where the grid asks for more.
                runCatching { toIndex(29) }.getOrElse { toIndex(23) }
                // Done once the thirtieth cat is in the tree.
                withDesc("Cat 30").isNotEmpty()
            }
            // No dog may show: the second page must come from the search, not from trending.
            assertTrue(tiles("Dog").isEmpty())
        } finally { node.stop() }
    }

    @Test
    fun autoTranslateShowsTheNodesTranslation() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        menu(ui, "Advanced")
        ui.waitFor("advanced") { ui.texts().contains(Loc.autoTranslateTitle) }
        // The first toggle in the advanced dialog is the one switched on here.
        ui.tap(nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null })
        ui.tap(ui.byText(Loc.cancel))
        bob.sendTo(me, MessagePayload(type = "text", text = "gracias"))
        refresh()
        // The node's translation shows under the message with a globe prefix.
        ui.waitFor("translation") { ui.texts().contains("🌐 thank you") }
    }

    @Test
    fun aForwardedFileReachesASecondContactAsTheSameBlob() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val ui = chat(bob, carol)
        peerSends(bob, "minutes".toByteArray(), "minutes.txt", "text/plain", "file")
        ui.waitFor("file row") { ui.texts().any { it.startsWith("📄 minutes.txt") } }
        // A long press on the file row opens the message options.
        ui.longPress(ui.byText(ui.texts().first { it.startsWith("📄 minutes.txt") }))
        ui.waitFor("options") { ui.texts().contains(Loc.forwardMessage) }
        ui.tap(ui.byText(Loc.forwardMessage))
        ui.tap(ui.byText("Carol"))
        val p = awaitAt(ui, carol, "file")
        // The forwarded payload's blob must decrypt to the original bytes with its own key and
        // nonce.
        assertEquals("minutes", blob(p).decodeToString())
    }

    @Test
    fun theMediaSheetListsTheChatsFilesAndNudgesGoBothWays() {
        val bob = TestPeer(h.url, "Bob")
        val ui = chat(bob)
        peerSends(bob, "x".toByteArray(), "report.txt", "text/plain", "file")
        ui.waitFor("file row") { ui.texts().contains(Loc.openWith) }
        menu(ui, "Media")
        ui.waitFor("sheet") { ui.texts().containsAll(listOf(Loc.chatMediaTitle, "report.txt")) }
        ui.tap(ui.byText(Loc.chatMediaPhotos))
        // A text file is not a photo, so the photos tab is empty.
        ui.waitFor("no photos") { ui.texts().contains(Loc.chatMediaEmpty) }
        ui.tap(ui.byText(Loc.cancel))
        bob.sendTo(me, MessagePayload(type = "nudge"))
        refresh()
        ui.waitFor("nudge shows") { ui.texts().contains(Loc.nudgeReceived("Bob")) }
        ui.tap(ui.byDesc(Loc.nudge))
        // A plain nudge carries no kind; critical verification sends one with kind critical after
        // OK.
        awaitAt(ui, bob, "nudge") { it.kind == null }
        menu(ui, "Critical verification")
        ui.tap(ui.byText(Loc.ok))
        awaitAt(ui, bob, "nudge") { it.kind == "critical" }
    }

    @Test
    fun aFileSharedFromAnotherAppGoesToTheTappedContact() {
        val bob = TestPeer(h.url, "Bob")
        val uri = picked("shared.txt", "from elsewhere".toByteArray())
        // The peer is seeded as a contact directly, because this test builds the activity itself
        // instead of using startAs.
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada",
            contacts = listOf(Contact(bob.id.peerId, "Bob", bob.id.xPub, bob.id.edPub))))
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
        // Built from an ACTION_SEND intent carrying the stream URI, so the first screen asks which
        // contact should get it.
        activity = Robolectric.buildActivity(MainActivity::class.java, send).setup().get()
        val ui = SceneDriver(HeadlessCompose.sceneOf(activity))
        ui.waitFor("share banner") { ui.texts().contains(Loc.shareChooseContact) }
        ui.tap(ui.byText("Bob"))
        assertEquals("from elsewhere", blob(awaitAt(ui, bob, "file")).decodeToString())
    }

    @Test
    fun aSelfNotePictureSurvivesARestart() {
        val ui = startAs()
        ui.tap(ui.byText(Loc.selfNotesTitle))
        ui.tap(ui.byDesc(Loc.sendGallery))
        answer(Intent().setData(picked("me.png", png)))
        // Self note pictures show under the name nota.jpg.
        ui.waitFor("note picture") { withDesc("nota.jpg").isNotEmpty() }
        // Restarts and updates activity, so later lookups use the new one.
        val again = h.start().also { activity = it.first }.second
        again.tap(again.byText(Loc.selfNotesTitle))
        again.waitFor("kept") { withDesc("nota.jpg").isNotEmpty() }
        again.tap(withDesc("nota.jpg").first())
        // Two nodes carry the name once the viewer opens over the note.
        again.waitFor("viewer") { withDesc("nota.jpg").size == 2 }
    }
}
