/*
 * Drives MainActivity through Robolectric and a headless Compose scene to test group chats,
 * checking on both sides what the app sends and receives. Ada is seeded with a fresh identity
 * before the activity starts, and TestPeer objects on the same node URL play the other members:
 * they read their inboxes and send payloads back. UI steps find semantics nodes by text, content
 * description or position, and each check waits on a condition instead of sleeping. A peer's
 * payload reaches Ada only after refresh polls her hosts, so in these tests every sendTo is
 * followed by a refresh before the screen is checked.
 */
package com.evbevan.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.compose.HeadlessCompose
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.FileProvider
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.GroupInvite
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.net.RendezvousClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

/** The group jobs through MainActivity, with two peers made of the project's own crypto on the node stand-in. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class GroupTest {
    private val h = AppHarness()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter that is read anew on each use, so it throws until startAs has seeded an identity;
     * the invite-link test reads it only after startAs for that reason.
     */
    private val me get() = EvbevanCore.state.identity!!
    private lateinit var activity: MainActivity
    /**
     * Lazy, so each peer is made on first use, and a test that never names Carol makes no Carol.
     */
    private val bob by lazy { TestPeer(h.url, "Bob") }
    private val carol by lazy { TestPeer(h.url, "Carol") }
    /**
     * single() throws when there is no group or more than one, so a test that leaves its group
     * copies the id first, as the leaving test does with trip.
     */
    private val gid get() = EvbevanCore.state.groups.single().id

    @After fun stop() = h.stop()

    private fun startAs(intent: Intent? = null): SceneDriver {
        // Each run generates a new identity, so peer ids differ from test to test and are always
        // read through me.
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The driver and nodes() read the same scene of this activity, so a node found by either
        // can be tapped through the driver.
        return SceneDriver(HeadlessCompose.sceneOf(activity)).also { it.idle() }
    }

    /**
     * Walks the unmerged trees, where a text inside a button is its own node, parent before
     * children and owner after owner; last() depends on that order.
     */
    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        HeadlessCompose.sceneOf(activity).semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    /** The last node showing [text]: a dialog's, over the screen behind it. */
    private fun last(text: String) = nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /**
     * Waits for the text first, because last() throws when no node matches.
     */
    private fun tapLast(ui: SceneDriver, text: String) { ui.waitFor(text) { ui.texts().contains(text) }; ui.tap(last(text)) }

    /** The composer's buttons carry no label: they are found beside its field. */
    private fun besideField(right: Boolean, i: Int = 0): SemanticsNode {
        // The last node that accepts text is taken as the composer, the same field that send()
        // types into.
        val f = nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }.boundsInRoot
        // A clickable counts as beside the field when its vertical centre lies between the field's
        // top and bottom; it is then kept if it sits right of the field, or left of it, with one
        // pixel of slack, and the list is sorted left to right. Example: with attach at x 0–48,
        // the GIF button at 48–96 and the field from 96, i = 0 is attach and i = 1 is the GIF
        // button, which is what the GIF step taps.
        return nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.center.y in f.top..f.bottom }
            .filter { if (right) it.boundsInRoot.left >= f.right - 1 else it.boundsInRoot.right <= f.left + 1 }
            .sortedBy { it.boundsInRoot.left }[i]
    }

    private fun send(ui: SceneDriver, text: String) {
        // Types into the composer, then taps the first clickable to its right as the send button.
        ui.setText(ui.textFields().last(), text)
        ui.tap(besideField(right = true))
    }

    private fun attach(ui: SceneDriver, item: String) {
        // The leftmost button left of the field opens the attach menu; the item is then tapped by
        // its text.
        ui.tap(besideField(right = false))
        tapLast(ui, item)
    }

    private fun menu(ui: SceneDriver, item: String) {
        // Waits until the item from a previous menu is gone, so that tapLast cannot hit the copy
        // in a menu that is still closing.
        ui.waitFor("menu closed") { !ui.texts().contains(item) }
        ui.tap(ui.byDesc(Loc.messageOptionsTitle))
        tapLast(ui, item)
    }

    /**
     * Fetches Ada's waiting mail right away.
     */
    private fun refresh() = runBlocking { EvbevanCore.refresh(EvbevanCore.hosts(), me) }

    /**
     * got is local to the call and grows on each poll with whatever inbox() returns, so a match
     * fetched on an early poll is still found later. The first match in arrival order is returned,
     * and cond picks one payload out of several of the same type, for example the text "re" after
     * "hello all".
     */
    private fun awaitAt(ui: SceneDriver, peer: TestPeer, type: String, cond: (MessagePayload) -> Boolean = { true }): MessagePayload {
        var got: List<MessagePayload> = emptyList()
        ui.waitFor("${peer.name} gets $type") { got += peer.inbox().map { it.second }; got.any { it.type == type && cond(it) } }
        return got.first { it.type == type && cond(it) }
    }

    /** Ada with Bob and Carol as contacts makes the group "Trip" of the three on the Network tab, and is in it. */
    private fun inGroup(ui: SceneDriver = startAs()): SceneDriver {
        // The contacts are added through the core from each peer's card, not through the UI.
        runBlocking { listOf(bob, carol).forEach { EvbevanCore.addContactFromCard(it.card) } }
        // Their "contact added" notes would cover the composer.
        EvbevanCore.clearError()
        // Carol is added last, so her name showing means both contacts are listed.
        ui.waitFor("contacts") { ui.texts().contains("Carol") }
        ui.tap(ui.byDesc(Loc.addContact))
        tapLast(ui, Loc.newGroup)
        ui.setText(ui.textFields().last(), "Trip")
        // Tapping the two names picks them as members of the new group.
        tapLast(ui, "Bob")
        tapLast(ui, "Carol")
        tapLast(ui, Loc.create)
        // Three members: Ada counts herself along with the two she picked.
        ui.waitFor("group open") { ui.texts().containsAll(listOf("Trip", Loc.groupMembers(3))) }
        return ui
    }

    /**
     * Waits until Bob and Carol each hold a group_state, so that every test built on this starts
     * with both members knowing the group.
     */
    private fun inGroupWithState(ui: SceneDriver = inGroup()): SceneDriver =
        ui.also { listOf(bob, carol).forEach { p -> awaitAt(ui, p, "group_state") } }

    @Test
    fun aGroupIsMadeOfContactsOnlyAndItsStateReachesThem() {
        val ui = startAs()
        ui.tap(ui.byDesc(Loc.addContact))
        tapLast(ui, Loc.newGroup)
        // With no contacts yet the form shows only the no-contacts note; inGroup then adds
        // contacts and opens the form again on the same scene.
        ui.waitFor("no contacts") { ui.texts().contains(Loc.noContactsForGroup) }
        inGroup(ui)
        for (p in listOf(bob, carol)) {
            val st = awaitAt(ui, p, "group_state")
            // The state names the group and gives Ada's peer id as its creator.
            assertEquals("Trip" to me.peerId, st.groupName to st.groupCreator)
            // Members are compared as sets of peer ids, so order is free, and Ada is one of the
            // three.
            assertEquals(setOf(me.peerId, bob.id.peerId, carol.id.peerId), st.groupMembers!!.map { it.peerId }.toSet())
        }
    }

    private fun options(ui: SceneDriver, text: String, action: String) {
        ui.waitFor(text) { ui.texts().contains(text) }
        // A long press on the message's text opens its options.
        ui.longPress(ui.byText(text))
        tapLast(ui, action)
    }

    /**
     * Each call registers the same uri again with a fresh stream, since a ByteArrayInputStream can
     * be read only once; call it anew for every pick.
     */
    private fun picked(bytes: ByteArray): Uri = Uri.parse("content://picker.example/photo.png")
        .also { shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(bytes)) }

    /**
     * Answers the next activity started for a result with RESULT_OK. It does not wait for that
     * activity to start, so it must come right after the tap that opens the picker.
     */
    private fun answer(data: Intent) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)

    /**
     * Read from the working directory when the test object is made; the same bytes are sent as
     * gallery and flash pictures and then compared with the decrypted blobs.
     */
    private val png = File("stubs/node-data/staticmap.png").readBytes()

    /** A file payload's blob, fetched from its node and decrypted with its key. */
    private fun blob(f: MessagePayload): ByteArray =
        runBlocking { CryptoEngine.decryptBlob(RendezvousClient(RendezvousClient.defaultHttp()).downloadFile(f.host!!, f.fileId!!), f.key!!, f.nonce!!) }

    @Test
    fun textEditReplyPictureFlashAndGifReachTheMembersAndAMembersTextShows() {
        // Maps .png to image/png, so the picked photo.png gets an image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val ui = inGroupWithState()
        send(ui, "hello all")
        // Keeps Bob's payloads across polls in the same way as awaitAt, because both a text and a
        // typing note must be seen.
        val atBob = ArrayList<MessagePayload>()
        // Typing goes to each member as the text is written.
        ui.waitFor("Bob gets it") { atBob += bob.inbox().map { it.second }; atBob.any { it.type == "text" } && atBob.any { it.type == "typing" && it.groupId == gid } }
        val hello = atBob.first { it.type == "text" }
        assertEquals("hello all" to gid, hello.text to hello.groupId)
        // A single send gives Carol the same msgId as Bob, so members can refer to the message by
        // that id.
        assertEquals(hello.msgId, awaitAt(ui, carol, "text").msgId)
        options(ui, "hello all", Loc.editMessage)
        send(ui, "hello all!")
        // The edit carries the original msgId along with the new text.
        assertEquals(hello.msgId to "hello all!", awaitAt(ui, bob, "edit").let { it.msgId to it.text })
        options(ui, "hello all!", Loc.replyAction)
        send(ui, "re")
        // A reply is a new text whose replyTo holds the msgId of the message it answers.
        assertEquals(hello.msgId, awaitAt(ui, carol, "text") { it.text == "re" }.replyTo)
        attach(ui, Loc.sendGallery)
        answer(Intent().setData(picked(png)))
        for (p in listOf(bob, carol)) {
            // Each member gets its own file payload for the group, and each blob decrypts to the
            // picked bytes.
            assertArrayEquals(png, blob(awaitAt(ui, p, "file") { it.groupId == gid }))
        }
        attach(ui, "🕑 " + Loc.flashMedia)
        answer(Intent().setData(picked(png)))
        // The flash picture arrives with kind "flash" and the name "flash.jpg", whatever the
        // picked file was called.
        assertEquals("flash.jpg", awaitAt(ui, carol, "file") { it.kind == "flash" }.name)
        // The second button left of the field opens the GIF grid.
        ui.tap(besideField(right = false, i = 1))
        // Searched again on each call, because the grid's nodes only appear once it has loaded.
        val gif = { nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Wave hello") == true } }
        ui.waitFor("GIF grid") { gif().isNotEmpty() }
        ui.tap(gif().first())
        // The GIF sent has exactly the bytes of wave.gif from the node's data folder.
        assertArrayEquals(File("stubs/node-data/klipy/cdn/gifs/wave.gif").readBytes(), blob(awaitAt(ui, bob, "file") { it.mime == "image/gif" }))
        // Bob's text carries the group id, and the wait checks that it shows on the open group
        // screen after refresh.
        bob.sendTo(me, MessagePayload(type = "text", text = "hi from Bob", groupId = gid, msgId = "b1", senderName = "Bob"))
        refresh()
        ui.waitFor("Bob's text in the group") { ui.texts().contains("hi from Bob") }
    }

    @Test
    fun aPollGetsAPeersVoteAndOurs() {
        val ui = inGroupWithState()
        attach(ui, Loc.createPoll)
        // The poll form's question and two option fields are the last three text fields, in that
        // order.
        val fields = ui.textFields().takeLast(3)
        listOf("Where?", "Beach", "Hills").forEachIndexed { i, t -> ui.setText(fields[i], t) }
        tapLast(ui, Loc.pollCreate)
        val poll = awaitAt(ui, bob, "poll")
        assertEquals("Where?" to listOf("Beach", "Hills"), poll.text to poll.pollOptions)
        // pollChoice is an index into pollOptions, so Bob's 1 is "Hills".
        bob.sendTo(me, MessagePayload(type = "poll_vote", groupId = gid, msgId = poll.msgId, pollChoice = 1))
        refresh()
        // Each option shows its vote count: one for Hills and none for Beach.
        ui.waitFor("Bob's vote") { ui.texts().containsAll(listOf(Loc.pollVotesCount(1), "○ Hills  1")) }
        // Tapping an option casts Ada's vote; choice 0 is Beach, and the vote goes out to the
        // members.
        tapLast(ui, "○ Beach  0")
        assertEquals(0, awaitAt(ui, carol, "poll_vote").pollChoice)
    }

    /** Taps [action] under the member of the members sheet named [name]. */
    private fun inRow(ui: SceneDriver, action: String, name: String) {
        ui.waitFor(action) { ui.texts().contains(action) }
        // Among the action's nodes below the member's name, the nearest one is taken, so the
        // action belongs to that member's row. Example: with Bob at y 200, Carol at 300 and action
        // texts at 240 and 340, Bob gets 240. minBy throws if no action lies below the name.
        val y = last(name).boundsInRoot.center.y
        ui.tap(nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == action } == true && n.boundsInRoot.center.y > y }
            .minBy { it.boundsInRoot.center.y })
    }

    @Test
    fun theAdminRenamesSetsThePhotoPromotesRemovesAddsPinsAndOpensAMembersChat() {
        val ui = inGroupWithState()
        menu(ui, Loc.renameGroupTitle)
        ui.setText(ui.textFields().last(), "Trip 2")
        tapLast(ui, Loc.ok)
        // The rename goes out in a new group_state.
        assertEquals("Trip 2", awaitAt(ui, bob, "group_state").groupName)
        menu(ui, Loc.changeGroupPhoto)
        answer(Intent().setData(picked(png)))
        // The photo travels inside the group state as groupAvatar.
        awaitAt(ui, bob, "group_state") { it.groupAvatar != null }
        ui.tap(ui.byDesc(Loc.groupMembersTitle))
        inRow(ui, Loc.groupPromote, "Bob")
        // Carol learns of the promotion from the state's admin list, which holds Bob alone.
        awaitAt(ui, carol, "group_state") { it.groupAdmins == listOf(bob.id.peerId) }
        inRow(ui, Loc.removeFromGroup, "Carol")
        awaitAt(ui, carol, "group_remove")
        // Cancel closes the members sheet and returns to the composer.
        tapLast(ui, Loc.cancel)
        send(ui, "without Carol")
        assertEquals("without Carol", awaitAt(ui, bob, "text").text)
        // After the removal Carol's inbox holds no text, so the send went only to the members
        // still in the group.
        assertTrue(carol.inbox().none { it.second.type == "text" })
        menu(ui, Loc.addMembers)
        tapLast(ui, "Carol")
        tapLast(ui, Loc.ok)
        // Added back, Carol gets a state that lists her again.
        awaitAt(ui, carol, "group_state") { st -> st.groupMembers!!.any { it.peerId == carol.id.peerId } }
        options(ui, "without Carol", Loc.pinMessage)
        tapLast(ui, Loc.pin24h)
        // The pin names a single id, the stored id of the pinned message.
        assertEquals(EvbevanCore.state.messages.first { it.text == "without Carol" }.id, awaitAt(ui, bob, "pin").ids!!.single())
        ui.tap(ui.byDesc(Loc.groupMembersTitle))
        tapLast(ui, "Bob")
        tapLast(ui, Loc.openChatAction)
        // Open chat from a member's entry leaves the group: Bob's name shows and "Trip 2" does
        // not.
        ui.waitFor("chat with Bob") { ui.texts().contains("Bob") && !ui.texts().contains("Trip 2") }
    }

    @Test
    fun aJoinRequestShowsItsCodeAndIsAcceptedOrRefused() {
        val ui = inGroupWithState()
        ui.tap(ui.byDesc(Loc.groupMembersTitle))
        tapLast(ui, Loc.groupInviteTitle)
        // Creating an invite adds one entry to the group's invites, keyed by its id.
        ui.waitFor("invite") { EvbevanCore.state.groups.single().invites.isNotEmpty() }
        val iid = EvbevanCore.state.groups.single().invites.keys.single()
        val dave = TestPeer(h.url, "Dave")
        val eve = TestPeer(h.url, "Eve")
        // Dave's request names the group and the invite, and carries his card.
        dave.sendTo(me, MessagePayload(type = "group_join_req", groupId = gid, joinInviteId = iid, card = dave.card))
        refresh()
        // The code to check is Dave's fingerprint from his two public keys, and it can appear
        // inside a longer text.
        ui.waitFor("code") { ui.texts().any { CryptoEngine.fingerprint(dave.id.xPub, dave.id.edPub) in it } }
        tapLast(ui, "Accept")
        // The accepted member appears in the state with viaLink set.
        assertTrue(awaitAt(ui, dave, "group_state").groupMembers!!.any { it.peerId == dave.id.peerId && it.viaLink })
        eve.sendTo(me, MessagePayload(type = "group_join_req", groupId = gid, joinInviteId = iid, card = eve.card))
        refresh()
        tapLast(ui, "Decline")
        // A refused request is answered with joinStatus "denied", and Eve is not added.
        assertEquals("denied", awaitAt(ui, eve, "group_join_res").joinStatus)
        assertTrue(EvbevanCore.state.groups.single().members.none { it.peerId == eve.id.peerId })
    }

    @Test
    fun anInviteLinkAsksBeforeJoiningAndTheAdminsStateBringsTheGroupToOpen() {
        val dave = TestPeer(h.url, "Dave")
        // The invite expires a minute from now, and its admin is Dave.
        val inv = GroupInvite(gid = "club", gname = "Club", iid = "i1", exp = System.currentTimeMillis() + 60_000, admin = dave.card)
        // The link is the invite's JSON, base64url-encoded without padding, after the dicra-group:
        // prefix.
        val link = "dicra-group:" + B64.encUrlNoPad(EvbevanCore.json.encodeToString(GroupInvite.serializer(), inv).toByteArray())
        // The link comes in as the VIEW intent the activity starts with.
        val ui = startAs(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        ui.waitFor("invite dialog") { ui.texts().contains("Group invite") }
        tapLast(ui, "Join")
        val req = awaitAt(ui, dave, "group_join_req")
        // The request carries the invite id and Ada's own card.
        assertEquals("i1" to me.peerId, req.joinInviteId to req.card!!.peerId)
        // Dave's state lists Ada as a member, which is what brings the group into her list.
        dave.sendTo(me, MessagePayload(type = "group_state", groupId = "club", groupName = "Club", groupCreator = dave.id.peerId,
            groupMembers = listOf(GroupMember(dave.id.peerId, "Dave", dave.id.xPub, dave.id.edPub), GroupMember(me.peerId, "Ada", me.xPub, me.edPub))))
        refresh()
        ui.waitFor("group in the list") { ui.texts().contains("Club") }
        // Asks the app to open the conversation with the id "club".
        EvbevanCore.pendingOpenConv.value = "club"
        // Two members: Dave and Ada.
        ui.waitFor("the group opens") { ui.texts().contains(Loc.groupMembers(2)) }
    }

    @Test
    fun leavingTellsTheOthersAndDeletingRemovesTheGroupForAll() {
        val ui = inGroupWithState()
        // Copied now because gid throws once the group is gone.
        val trip = gid
        menu(ui, Loc.leaveGroupAction)
        tapLast(ui, Loc.ok)
        // Each remaining member is told which group Ada left.
        for (p in listOf(bob, carol)) assertEquals(trip, awaitAt(ui, p, "group_leave").groupId)
        // Leaving removes the group locally and returns to the Network tab.
        ui.waitFor("back on the list") { EvbevanCore.state.groups.isEmpty() && ui.texts().contains(Loc.tabNetwork) }
        // A second group is made through the core, with Bob only; its id is needed for the checks
        // that follow.
        val club = EvbevanCore.createGroup("Club", listOf(bob.id.peerId))!!
        tapLast(ui, "Club")
        menu(ui, Loc.deleteGroupAction)
        tapLast(ui, Loc.ok)
        assertEquals(club, awaitAt(ui, bob, "group_remove").groupId)
        // Deleting removes the group locally as well as for the members.
        assertNull(EvbevanCore.group(club))
    }

    @Test
    fun theChatMenuTimesSearchesLocksClearsReportsAndNudges() {
        val ui = inGroupWithState()
        menu(ui, Loc.disappearingTitle)
        tapLast(ui, Loc.disappearing1h)
        send(ui, "short-lived")
        // One hour in milliseconds: 60 × 60 × 1000 = 3_600_000.
        assertEquals(3_600_000L, awaitAt(ui, bob, "text").ttlMs)
        menu(ui, Loc.searchInChat)
        // The search box is the first text field while the search is open.
        ui.setText(ui.textFields().first(), "short")
        // Waits until exactly one node shows the message text.
        ui.waitFor("search result") { nodes().count { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "short-lived" } == true } == 1 }
        ui.tap(nodes().last { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(Loc.cancel) == true })
        menu(ui, Loc.chatLockOn)
        tapLast(ui, Loc.ok)
        // The lock is recorded for the group's id.
        ui.waitFor("locked") { EvbevanCore.isChatLocked(gid) }
        menu(ui, Loc.evidenceMenuGroup)
        tapLast(ui, Loc.ok)
        // An empty target file; its FileProvider uri answers the save picker. The authority must
        // belong to a FileProvider the app declares, with a path that covers cacheDir/shared.
        val out = File(app.cacheDir, "shared/evidence.txt").apply { parentFile!!.mkdirs(); writeText("") }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", out)))
        // The export writes the group's messages into the chosen file.
        ui.waitFor("evidence saved") { out.readText().contains("short-lived") }
        menu(ui, Loc.clearChatAction)
        tapLast(ui, Loc.ok)
        // Clearing removes every stored message of this group.
        ui.waitFor("cleared") { EvbevanCore.state.messages.none { it.groupId == gid } }
        ui.tap(ui.byDesc(Loc.nudge))
        ui.waitFor("nudge snackbar") { ui.texts().contains(Loc.nudgeSentGroup) }
        // The nudge reaches members with the group's id.
        assertEquals(gid, awaitAt(ui, carol, "nudge").groupId)
    }
}
