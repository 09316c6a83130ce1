/*
 * Exercises the Today tab through MainActivity, started by AppHarness against the node at h.url.
 * Bob is a TestPeer whose inbox is polled and who sends payloads to Ada. Uploads go through the
 * activity-result path: pick() taps the menu, then answers the started picker intent with content
 * URIs whose bytes Robolectric's content resolver serves. Whatever Ada sends is checked in Bob's
 * inbox through awaitAt, and encrypted blobs are fetched from the node and decrypted with the
 * payload's key and nonce. Some steps call EvbevanCore directly (refresh, purge, mutate) instead
 * of waiting for the app to do them.
 */
package com.evbevan.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.HeadlessCompose
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.Story
import com.evbevan.app.net.RendezvousClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayInputStream
import java.io.File

/** The Today tab through MainActivity: publishing, the viewer, a contact's stories, with Bob made of the project's own crypto on the node stand-in. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    private val h = AppHarness()
    private val app get() = RuntimeEnvironment.getApplication()
    private val me get() = EvbevanCore.state.identity!!
    /**
     * Lazy, so Bob is created at first use, against the harness's url.
     */
    private val bob by lazy { TestPeer(h.url, "Bob") }
    /**
     * A separate client for the test's own uploads and downloads, outside the app.
     */
    private val rc = RendezvousClient(RendezvousClient.defaultHttp())
    /**
     * Read relative to the working directory, so the test must run from the project root.
     */
    private val photo = File("stubs/node-data/staticmap.png").readBytes()
    private val photo2 = File("stubs/node-data/news/img/en/en1.png").readBytes()
    /**
     * Set by today(); nodes() and tapStory() need it.
     */
    private lateinit var activity: MainActivity

    @After fun stop() = h.stop()

    /** Ada with Bob as a contact, on the Today tab. */
    private fun today(s: LocalState = LocalState()): SceneDriver {
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada",
            contacts = listOf(Contact(bob.id.peerId, "Bob", bob.id.xPub, bob.id.edPub))))
        val (a, ui) = h.start()
        activity = a
        ui.tap(ui.byText(Loc.tabToday))
        ui.waitFor("Today") { ui.texts().contains(Loc.uploadTodayStories) }
        return ui
    }

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        // The same walk as SceneDriver's, over the activity's scene, so it returns the whole list
        // and tapLast can take its last entry.
        HeadlessCompose.sceneOf(activity).semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    /** The last node showing [text]: a dialog's, over the screen behind it. */
    private fun tapLast(ui: SceneDriver, text: String) {
        ui.waitFor(text) { ui.texts().contains(text) }
        // In tree order, a dialog's node comes after the screen it covers.
        ui.tap(nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true })
    }

    /** A tap on the story itself, at [x] of the screen's width. */
    private fun tapStory(ui: SceneDriver, x: Float) {
        val dm = activity.resources.displayMetrics
        // Horizontal position is a fraction of the display width, and vertical is 45% of its
        // height; 0.8 taps the right side.
        val at = Offset(dm.widthPixels * x, dm.heightPixels * 0.45f)
        HeadlessCompose.sceneOf(activity).sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        ui.frame()
        HeadlessCompose.sceneOf(activity).sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        ui.idle(5)
    }

    /**
     * Runs the core's fetch on the calling thread instead of waiting for a timer.
     */
    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }

    private fun awaitAt(ui: SceneDriver, type: String): MessagePayload {
        var got: List<MessagePayload> = emptyList()
        // Every poll's results are added to got, so a payload seen in an earlier poll is still
        // found.
        ui.waitFor("Bob gets $type") { got += bob.inbox().map { it.second }; got.any { it.type == type } }
        return got.first { it.type == type }
    }

    private fun picked(name: String, bytes: ByteArray): Uri =
        Uri.parse("content://picker.example/$name").also { shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(bytes)) }

    /** "+ Upload", the kind, then the picker answers with [data]. */
    private fun pick(ui: SceneDriver, kind: String, data: Intent) {
        ui.tap(ui.byText(Loc.uploadTodayStories))
        tapLast(ui, kind)
        // Takes the picker intent the app started and answers it with RESULT_OK and the given
        // data.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data)
    }

    /**
     * Downloads the ciphertext from the payload's host and decrypts it; the !! need all four
     * fields present.
     */
    private fun blob(p: MessagePayload): ByteArray = runBlocking { CryptoEngine.decryptBlob(rc.downloadFile(p.host!!, p.fileId!!), p.key!!, p.nonce!!) }

    /** Bob uploads [bytes] and sends them to Ada as his story; its id. */
    private fun bobPosts(bytes: ByteArray, track: String?): String {
        val b = CryptoEngine.encryptBlob(bytes)
        val id = runBlocking { rc.uploadFile(h.url, b.ciphertext) }
        // The title and artist are set only when a track is given.
        bob.sendTo(me, MessagePayload(type = "story", fileId = id, host = h.url, key = b.keyB64, nonce = b.nonceB64, kind = "image",
            audiusId = track, audiusTitle = track?.let { "Morning Drive" }, audiusArtist = track?.let { "Kessa" }))
        return id
    }

    @Test
    fun twoPhotosWithATrackReachTheContactAsStoriesThatSeeHimAndDeletingOneTellsHim() {
        val ui = today(LocalState(btcMnemonic = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"))
        // Marks the promo tick as just run before publishing.
        EvbevanCore.lastPromoTick = System.currentTimeMillis()
        // Two URIs in one ClipData, so both photos are picked at once.
        pick(ui, Loc.storyPhoto, Intent().apply { clipData = ClipData.newRawUri("", picked("a.png", photo)).apply { addItem(ClipData.Item(picked("b.png", photo2))) } })
        ui.waitFor("trending tracks") { ui.texts().containsAll(listOf("Rain on the Roof", "Morning Drive")) }
        ui.setText(ui.textFields().last(), "rain")
        ui.waitFor("the search") { ui.texts().contains("Rain on the Roof") && !ui.texts().contains("Morning Drive") }
        ui.tap(ui.byText("Rain on the Roof"))
        tapLast(ui, Loc.storyMusicPublish)
        var got: List<MessagePayload> = emptyList()
        // The wait ends at two or more stories; the assertions then require both to carry t1.
        ui.waitFor("two stories at Bob") { got += bob.inbox().map { it.second }.filter { it.type == "story" }; got.size >= 2 }
        assertEquals(listOf("t1", "t1"), got.map { it.audiusId })
        // Bob receives each photo after MediaUtils.downscaleForSend, not the original bytes.
        assertEquals(listOf(photo, photo2).map { MediaUtils.downscaleForSend(it)!!.toList() }, got.map { blob(it).toList() })
        // Each published photo adds one story_published claim.
        assertEquals(2, EvbevanCore.state.promoPendingClaims.count { it == "story_published" })

        bob.sendTo(me, MessagePayload(type = "story_seen", ids = listOf(got[0].fileId!!)))
        bob.sendTo(me, MessagePayload(type = "story_react", text = "🔥", ids = listOf(got[0].fileId!!)))
        // Pulls Bob's seen and reaction messages now, rather than on the app's schedule.
        refresh()
        // The points' flash would cover the list.
        EvbevanCore.promoFlash.value = null
        ui.waitFor("my stories") { ui.texts().contains(Loc.myStories) }
        ui.tap(ui.byText(Loc.myStories))
        val seen = "👁 1 · ${Loc.storySeenBy}   🔥"
        ui.waitFor("seen by Bob") { ui.texts().contains(seen) }
        ui.tap(ui.byText(seen))
        ui.waitFor("Bob among the viewers") { ui.texts().contains("Bob") }
        tapLast(ui, Loc.deleteStory)
        // Deleting the first story sends Bob its id and leaves only the second one stored.
        assertEquals(listOf(got[0].fileId), awaitAt(ui, "story_delete").ids)
        assertEquals(listOf(got[1].fileId), EvbevanCore.state.stories.map { it.id })
    }

    @Test
    fun aContactsStoriesArePrefetchedOpenAreSeenOneByOneAndTakeAReactionAndAReply() {
        // Every media file reports a length of 2,000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        val ui = today()
        val first = bobPosts(photo, "t2")
        val second = bobPosts(photo2, null)
        refresh()
        ui.waitFor("Bob's feed") { ui.texts().containsAll(listOf("Bob", Loc.todayUnseenDesc(1))) }
        val track = File(app.cacheDir, "story-music/t2")
        // Both the track and the second story's blob must be cached before the viewer opens.
        ui.waitFor("prefetched") { track.isFile && File(EvbevanCore.storyBlobDir(), second).isFile }
        assertArrayEquals(File("stubs/node-data/audius/t2.wav").readBytes(), track.readBytes())

        ui.tap(ui.byText("Bob"))
        ui.waitFor("the viewer") { ui.texts().contains("♪ Morning Drive · Kessa") }
        // Opening Bob's stories marks only the first as seen; a tap on the right side moves on and
        // sends the second.
        assertEquals(listOf(first), awaitAt(ui, "story_seen").ids)
        tapStory(ui, 0.8f)
        assertEquals(listOf(second), awaitAt(ui, "story_seen").ids)
        ui.tap(ui.byText("🔥"))
        val react = awaitAt(ui, "story_react")
        assertEquals("🔥" to listOf(second), react.text to react.ids)
        // The reaction carries a thumbnail of the story.
        assertTrue(react.thumb != null)
        ui.tap(ui.byText(Loc.storyReply))
        ui.setText(ui.textFields().last(), "Lovely light")
        ui.tap(ui.byText("Enviar"))
        val reply = awaitAt(ui, "story_reply")
        assertEquals("Lovely light" to listOf(second), reply.text to reply.ids)
        // After both have been viewed, every stored story is marked viewed.
        assertTrue(EvbevanCore.state.stories.all { it.viewed })
    }

    @Test
    fun aVideoOverTwentyFiveMibIsRefusedAndOneAtTheLimitSkipsContactsWhoseAppPlaysNoVideoStory() {
        val ui = today()
        // 26,214,401 bytes is one byte over 25 MiB (26,214,400). It is refused before the music
        // sheet opens.
        pick(ui, Loc.storyVideo, Intent().setData(picked("big.mp4", ByteArray(26_214_401))))
        ui.waitFor("refused") { ui.texts().contains(Loc.fileTooLarge) }
        assertFalse(ui.texts().contains(Loc.storyMusicTitle))
        pick(ui, Loc.storyVideo, Intent().setData(picked("clip.mp4", ByteArray(26_214_400))))
        tapLast(ui, Loc.storyMusicKeepAudio)
        // The limit itself is accepted. The 60 s timeout covers the larger upload.
        ui.waitFor("published", 60_000) { ui.texts().contains(Loc.storyPublishedVideoPartial(1)) }
        assertEquals("video", EvbevanCore.state.stories.single().kind)
    }

    @Test
    fun storiesOlderThanADayArePurgedWithTheirCopies() {
        val now = System.currentTimeMillis()
        // One story expired by a millisecond, the other a minute from expiry.
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), stories = listOf(
            Story("old", "p", createdAt = now - EvbevanCore.STORY_TTL_MS - 1), Story("new", "p", createdAt = now - EvbevanCore.STORY_TTL_MS + 60_000))))
        // Initialises the core without an activity, so the purge runs on the seeded state alone.
        EvbevanCore.init(app)
        // A cached copy of the expired story, which the purge must delete.
        val copy = File(EvbevanCore.storyBlobDir(), "old").apply { writeBytes(byteArrayOf(1)) }
        runBlocking { EvbevanCore.purgeExpiredStories() }
        assertEquals(listOf("new"), h.saved().stories.map { it.id })
        assertFalse(copy.exists())
    }

    @Test
    fun hiddenTodayAndNewsLeaveTheTabBar() {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", hideToday = true))
        val (_, ui) = h.start()
        ui.waitFor("the tabs") { ui.texts().contains(Loc.tabNews) }
        assertFalse(ui.texts().contains(Loc.tabToday))
        // Changing the state while the app runs is enough to drop the News tab.
        EvbevanCore.mutate { copy(hideNews = true) }
        ui.waitFor("News gone") { !ui.texts().contains(Loc.tabNews) }
    }
}
