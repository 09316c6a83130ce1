/*
 * Drives the chat screens of MainActivity under Robolectric, with TestPeer acting as the other
 * side through the node that AppHarness serves at h.url. Most tests start with chatWithPeer: it
 * creates Ada, adds the peer from its pasted card and returns a SceneDriver on the open chat. From
 * there the test types and taps, then checks both what the peer's inbox gathers and what
 * EvbevanCore.state and the screen show. Anything the peer sends only reaches the app after
 * refresh(), so every peer.sendTo is followed by one before the test waits on the screen.
 */
package com.evbevan.app

import androidx.compose.ui.semantics.SemanticsProperties
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own harness.
     */
    private val h = AppHarness()

    /**
     * Runs after every test, pass or fail, so the next test does not inherit a running app.
     */
    @After fun stop() = h.stop()

    /**
     * Pulls pending messages from the current hosts for Ada and blocks the test thread until that
     * finishes. The `!!` throws when no identity exists yet, so this is only called once the chat
     * is open.
     */
    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), EvbevanCore.state.identity!!) }

    /** Creates Ada, adds the peer by its pasted card and opens the chat with it. */
    private fun chatWithPeer(peer: TestPeer): SceneDriver {
        // Seeding the default state opens the first-run screen, whose only text field takes the
        // name; single() fails if that screen ever shows more than one.
        h.seed()
        val (_, ui) = h.start()
        ui.setText(ui.textFields().single(), "Ada")
        ui.tap(ui.byText(Loc.createIdentity))
        // The Network tab label appearing is the signal that Home is up, which must happen before
        // the add-contact button exists.
        ui.waitFor("home") { ui.texts().contains(Loc.tabNetwork) }
        ui.tap(ui.byDesc(Loc.addContact))
        ui.tap(ui.byText(Loc.newContact))
        // The card goes into the last text field, the paste box of the new-contact form.
        ui.setText(ui.textFields().last(), peer.cardText)
        ui.tap(ui.byText(Loc.addPasted))
        ui.waitFor("contact row") { ui.texts().contains(peer.name) }
        ui.tap(ui.byText(peer.name))
        // The message hint is only on the chat screen, so seeing it proves the contact row opened
        // the chat.
        ui.waitFor("chat") { ui.texts().contains(Loc.messageHint) }
        return ui
    }

    /**
     * The composer is always the last text field on the chat screen. An empty text is sent as
     * well, so the test can check that empty input is not stored.
     */
    private fun send(ui: SceneDriver, text: String) {
        ui.setText(ui.textFields().last(), text)
        ui.tap(ui.byDesc(Loc.send))
    }

    @Test
    fun textReachesThePeerAndItsReplyShowsInTheChat() {
        val peer = TestPeer(h.url, "Bob")
        val ui = chatWithPeer(peer)
        // Adding a contact makes the app send the peer an intro, which carries Ada's display name
        // and her card.
        val intro = awaitAt(ui, peer, "intro")
        assertEquals("Ada", intro.text)
        assertEquals(EvbevanCore.state.identity!!.peerId, intro.card!!.peerId)

        // Sending with empty text must neither store a message nor send a text payload; the count
        // check below depends on this.
        send(ui, "")
        send(ui, "hello Bob")
        var got: List<MessagePayload> = emptyList()
        // Polls accumulate into got, so a payload seen on an earlier poll still counts when a
        // later poll returns nothing new.
        ui.waitFor("peer gets the text") { got += peer.inbox().map { it.second }; got.any { it.type == "text" } }
        assertEquals(listOf("hello Bob"), got.filter { it.type == "text" }.map { it.text })
        // Typing in the composer makes a "typing" payload reach the peer, along with the text.
        assertTrue("typing went ahead of it", got.any { it.type == "typing" })
        // Exactly one stored message for this peer: "hello Bob". The empty send would have made it
        // two.
        assertEquals("the empty text is not stored", 1, EvbevanCore.state.messages.count { it.peerId == peer.id.peerId })

        // The peer's reply sits on the node until refresh() fetches it; only then can the chat
        // show it.
        peer.sendTo(EvbevanCore.state.identity!!, MessagePayload(type = "text", text = "hi Ada"))
        refresh()
        ui.waitFor("reply shows") { ui.texts().contains("hi Ada") }
        // Saves a screenshot of the chat with both messages for later inspection.
        ui.savePng(File("target/screens/chat.png"))
    }

    @Test
    fun anEnvelopeOverTheLanShowsInTheChatAfterASenderThatDroppedMidway() {
        val peer = TestPeer(h.url, "Bob")
        val ui = chatWithPeer(peer)
        val me = EvbevanCore.state.identity!!
        val lan = EvbevanCore.lan!!
        // Reads the LAN listener's private serverSocket field by reflection to learn the port it
        // bound, because the test connects to it directly.
        val port = (lan.javaClass.getDeclaredField("serverSocket").apply { isAccessible = true }.get(lan) as ServerSocket).localPort
        // Opens a socket to that port and writes through a DataOutputStream. The socket closes
        // when the block ends, so every call is one separate connection.
        fun connection(write: DataOutputStream.() -> Unit) = Socket("127.0.0.1", port).use { DataOutputStream(it.getOutputStream()).write() }
        // Any thread that dies from an uncaught exception is recorded here. The previous default
        // handler is put back in the finally block.
        val uncaught = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // A length, part of the envelope, and gone.
            connection { writeInt(1000); write(ByteArray(10)) }
            // The payload is a text serialized as JSON. It is encrypted with both peer ids, Ada's
            // X25519 key and the peer's identity, and then serialized as an Envelope.
            val text = EvbevanCore.json.encodeToString(MessagePayload.serializer(), MessagePayload(type = "text", text = "over the LAN"))
            val env = EvbevanCore.json.encodeToString(Envelope.serializer(),
                CryptoEngine.encryptEnvelope(text.toByteArray(), peer.id.peerId, me.peerId, me.xPub, peer.id)).toByteArray()
            // A well-formed frame on a new connection: the exact byte length, then the envelope.
            connection { writeInt(env.size); write(env) }
            ui.waitFor("the LAN message") { ui.texts().contains("over the LAN") }
            // The truncated frame must not have thrown out of any thread, and the good frame must
            // still have been shown.
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
    }

    /** Collects what the peer receives until one of [type] arrives. */
    private fun awaitAt(ui: SceneDriver, peer: TestPeer, type: String): MessagePayload {
        var got: List<MessagePayload> = emptyList()
        // Results from every poll are gathered, so a payload of [type] is found even if it arrived
        // between polls alongside other types.
        ui.waitFor("peer gets $type") { got += peer.inbox().map { it.second }; got.any { it.type == type } }
        // When several of [type] arrived, the earliest gathered is returned.
        return got.first { it.type == type }
    }

    /**
     * Waits for the bubble, long-presses it to open its options, then waits for [action] to appear
     * before tapping it.
     */
    private fun options(ui: SceneDriver, text: String, action: String) {
        ui.waitFor(text) { ui.texts().contains(text) }
        ui.longPress(ui.byText(text))
        ui.waitFor("options") { ui.texts().contains(action) }
        ui.tap(ui.byText(action))
    }

    @Test
    fun messageOptionsEditReactPinAndDeleteReachThePeer() {
        val peer = TestPeer(h.url, "Bob")
        val ui = chatWithPeer(peer)
        send(ui, "one")
        // The message must be marked sent before its options are used, and its id is needed for
        // the checks that follow.
        ui.waitFor("sent") { EvbevanCore.state.messages.any { it.text == "one" && it.sent } }
        val id = EvbevanCore.state.messages.first { it.text == "one" }.id

        // Choosing edit turns the next send into an edit. The peer gets an "edit" payload with the
        // original id and the new text, not a new text.
        options(ui, "one", Loc.editMessage)
        send(ui, "one!")
        val edit = awaitAt(ui, peer, "edit")
        assertEquals(id to "one!", edit.msgId to edit.text)

        // The emoji in the options menu reacts to the message. The peer gets "react" with the
        // message id, and the emoji as its text.
        options(ui, "one!", "👍")
        assertEquals(id to "👍", awaitAt(ui, peer, "react").let { it.msgId to it.text })

        // Pinning asks for a duration. With 24 h chosen, the peer gets "pin" with the id, and a
        // bar starting with the pin emoji shows.
        options(ui, "one!", Loc.pinMessage)
        ui.tap(ui.byText(Loc.pin24h))
        assertEquals(listOf(id), awaitAt(ui, peer, "pin").ids)
        ui.waitFor("pinned bar") { ui.texts().any { it.startsWith("📌") } }

        // After "reply", the next text carries replyTo set to the original's id.
        options(ui, "one!", Loc.replyAction)
        send(ui, "two")
        assertEquals(id, awaitAt(ui, peer, "text").replyTo)

        // Delete for everyone sends "delete" with the id and also removes the message from local
        // state.
        options(ui, "one!", Loc.delete)
        ui.tap(ui.byText(Loc.deleteForEveryone))
        assertEquals(listOf(id), awaitAt(ui, peer, "delete").ids)
        assertTrue(EvbevanCore.state.messages.none { it.id == id })
    }

    @Test
    fun incomingTypingReceiptsEditsAndDeletesShow() {
        val peer = TestPeer(h.url, "Bob")
        val ui = chatWithPeer(peer)
        val me = EvbevanCore.state.identity!!
        send(ui, "are you there")
        ui.waitFor("sent") { EvbevanCore.state.messages.any { it.text == "are you there" && it.sent } }
        val mine = EvbevanCore.state.messages.first { it.text == "are you there" }.id
        // Three payloads are queued on the node: typing, a read receipt for Ada's message, and a
        // text. sendTo returns the payload so its id can be used later.
        peer.sendTo(me, MessagePayload(type = "typing", kind = "text"))
        peer.sendTo(me, MessagePayload(type = "receipt", kind = "read", ids = listOf(mine)))
        val theirs = peer.sendTo(me, MessagePayload(type = "text", text = "yes"))
        // A single refresh fetches all three payloads, so the wait below checks their combined
        // effect.
        refresh()
        ui.waitFor("typing, read tick and text") {
            // The read receipt shows up as the read flag on Ada's own message.
            ui.texts().containsAll(listOf(Loc.typingNow, "yes")) && EvbevanCore.state.messages.first { it.id == mine }.read
        }
        // The app tells the peer its text arrived.
        assertTrue(theirs.id in awaitAt(ui, peer, "receipt").ids.orEmpty())

        // The peer edits its own text by id; the chat then shows the new text in place of "yes".
        peer.sendTo(me, MessagePayload(type = "edit", msgId = theirs.id, text = "yes!"))
        refresh()
        ui.waitFor("edit shows") { ui.texts().contains("yes!") }
        // The delete lists both the peer's id and Ada's. Only the peer's own message may go, which
        // the assertion below checks.
        peer.sendTo(me, MessagePayload(type = "delete", ids = listOf(theirs.id, mine)))
        refresh()
        ui.waitFor("their message gone") { !ui.texts().contains("yes!") }
        assertTrue("a peer can't delete our messages", ui.texts().contains("are you there"))
    }

    private fun menu(ui: SceneDriver, item: String) {
        // Waits until [item] is no longer on screen, so a menu or dialog left over from the
        // previous step has closed before the menu is opened again.
        ui.waitFor("menu closed") { !ui.texts().contains(item) }
        ui.tap(ui.byDesc(Loc.messageOptionsTitle))
        ui.waitFor("menu") { ui.texts().contains(item) }
        ui.tap(ui.byText(item))
    }

    @Test
    fun chatMenuMutesBlocksTimesVerifiesLocksClearsAndDeletes() {
        val peer = TestPeer(h.url, "Bob")
        val ui = chatWithPeer(peer)
        // The lambda reads the contact from state on each call, because every menu action replaces
        // it.
        val c = { EvbevanCore.contact(peer.id.peerId) }
        menu(ui, "Disable notifications")
        menu(ui, "Block contact")
        // Muting and blocking are stored as flags on the contact.
        ui.waitFor("muted and blocked") { c()!!.muted && c()!!.blocked }
        menu(ui, "Disappearing messages")
        ui.tap(ui.byText(Loc.disappearing1h))
        send(ui, "short-lived")
        // With a one-hour timer set, a new message gets an expireAt.
        ui.waitFor("timed message") { EvbevanCore.state.messages.any { it.text == "short-lived" && it.expireAt != null } }
        menu(ui, "Advanced")
        ui.tap(ui.byText(Loc.markVerified))
        menu(ui, "Lock chat")
        ui.tap(ui.byText(Loc.ok))
        // Lock chat needs confirming with OK; the lock is then reported by EvbevanCore, not by a
        // contact field.
        ui.waitFor("verified and locked") { c()!!.verified && EvbevanCore.isChatLocked(peer.id.peerId) }
        menu(ui, "Search chat")
        // While searching, the search box is the first text field on screen.
        ui.setText(ui.textFields().first(), "short")
        ui.waitFor("search result") { ui.texts().contains("short-lived") }
        ui.tap(ui.byDesc(Loc.cancel))
        menu(ui, "Clear chat")
        ui.tap(ui.byText(Loc.ok))
        // Clearing removes every message of this peer but keeps the contact, which the next step
        // deletes.
        ui.waitFor("cleared") { EvbevanCore.state.messages.none { it.peerId == peer.id.peerId } }
        menu(ui, "Delete chat")
        ui.tap(ui.byText(Loc.ok))
        // Deleting the chat removes the contact and returns to Home.
        ui.waitFor("back on the list") { c() == null && ui.texts().contains(Loc.tabNetwork) }
    }

    @Test
    fun forwardAndDraftsStayWithTheirChat() {
        val bob = TestPeer(h.url, "Bob")
        val carol = TestPeer(h.url, "Carol")
        val ui = chatWithPeer(bob)
        // Carol is added through EvbevanCore directly rather than the UI, so she is a forward
        // target.
        runBlocking { EvbevanCore.addContactFromCard(carol.card) }
        send(ui, "pass it on")
        options(ui, "pass it on", Loc.forwardMessage)
        // Picking Carol sends her the forwarded text as an ordinary "text" payload.
        ui.tap(ui.byText("Carol"))
        assertEquals("pass it on", awaitAt(ui, carol, "text").text)
        // Leaving with cancel while text is in the composer stores it as a draft keyed by Bob's
        // peer id.
        ui.setText(ui.textFields().last(), "half written")
        ui.tap(ui.byDesc(Loc.cancel))
        ui.waitFor("draft kept") { EvbevanCore.state.drafts[bob.id.peerId] == "half written" }
        ui.tap(ui.byText("Bob"))
        // Opening Bob's chat again refills the composer; its EditableText shows the saved draft.
        ui.waitFor("draft back") { ui.textFields().last().config[SemanticsProperties.EditableText].text == "half written" }
    }

    @Test
    fun selfNotesKeepANoteAcrossARestart() {
        // Seeding an identity skips first run and opens Home directly.
        h.seed(LocalState(identity = com.evbevan.app.crypto.CryptoEngine.generateIdentity(), displayName = "Ada"))
        val (_, ui) = h.start()
        ui.tap(ui.byText(Loc.selfNotesTitle))
        ui.setText(ui.textFields().last(), "buy milk")
        ui.tap(ui.byDesc(Loc.send))
        ui.waitFor("note shows") { ui.texts().contains("buy milk") }
        // A second h.start is a restart from the saved state; the note must be read back from it.
        val (_, again) = h.start()
        again.tap(again.byText(Loc.selfNotesTitle))
        again.waitFor("note kept") { again.texts().contains("buy milk") }
        // Self notes are never put in the outbox; they stay on the device.
        assertTrue(h.saved().outbox.isEmpty())
    }

    @Test
    fun anInviteLinkAsksBeforeAddingItsContact() {
        val bob = TestPeer(h.url, "Bob")
        h.seed(LocalState(identity = com.evbevan.app.crypto.CryptoEngine.generateIdentity(), displayName = "Ada"))
        // A VIEW intent whose data is the card text, launched directly instead of through h.start,
        // so the activity handles it on creation.
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(bob.cardText))
        val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val ui = SceneDriver(androidx.activity.compose.HeadlessCompose.sceneOf(activity))
        // The invite is not added right away; the dialog asks first.
        ui.waitFor("invite dialog") { ui.texts().contains("Add contact?") }
        ui.tap(ui.byText("Add contact"))
        ui.waitFor("contact added") { EvbevanCore.contact(bob.id.peerId) != null }
        // After accepting, the new contact gets the usual intro with Ada's name.
        assertEquals("Ada", awaitAt(ui, bob, "intro").text)
    }
}
