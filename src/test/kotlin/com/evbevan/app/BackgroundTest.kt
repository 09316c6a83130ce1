package com.evbevan.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.activity.compose.HeadlessCompose
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Group
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val h = AppHarness()
    private lateinit var activity: ActivityController<MainActivity>
    private val bob = TestPeer(h.url, "Bob")
    private val me = CryptoEngine.generateIdentity()
    private val nm get() = app.getSystemService(NotificationManager::class.java)!!

    @After fun stop() = h.stop()

    private fun seedWithBob() = h.seed(LocalState(identity = me, displayName = "Ada",
        contacts = listOf(Contact(bob.id.peerId, "Bob", bob.id.xPub, bob.id.edPub, listOf(h.url)))))

    private fun waitFor(what: String, cond: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Ada's app started, then sent to the background; Bob's text fetched by a refresh. */
    private fun textInTheBackground(): Notification {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        bob.sendTo(me, MessagePayload(type = "text", text = "hi Ada"))
        EvbevanCore.refresh()
        waitFor("notification") { shadowOf(nm).allNotifications.isNotEmpty() }
        return shadowOf(nm).allNotifications.single()
    }

    @Test
    fun aTextInTheBackgroundPostsOneNotificationWhoseTapOpensTheChat() {
        seedWithBob()
        val n = textInTheBackground()
        assertEquals(UnreadNotifier.CHANNEL, n.channelId)
        assertEquals(n, shadowOf(nm).getNotification(bob.id.peerId.hashCode()))
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("hi Ada", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        nm.cancelAll()
        n.deleteIntent.send()
        waitFor("swiped away while unread, it comes back") { shadowOf(nm).allNotifications.size == 1 }

        // The tap brings the stopped activity back on top (single top): it gets the intent as a new one.
        val chat = activity.newIntent(shadowOf(n.contentIntent).savedIntent).restart().resume().get()
        val ui = SceneDriver(HeadlessCompose.sceneOf(chat)).also { it.idle() }
        ui.waitFor("the chat") { ui.texts().containsAll(listOf(Loc.messageHint, "hi Ada")) }
        ui.waitFor("read, the notification goes") { shadowOf(nm).allNotifications.isEmpty() }
    }

    @Test
    fun theReplyActionSendsTheTypedTextToThePeer() {
        seedWithBob()
        val reply = textInTheBackground().actions.single()
        val typed = Intent()
        RemoteInput.addResultsToIntent(reply.remoteInputs, typed, Bundle().apply { putCharSequence("evbevan_reply_text", "on my way") })
        reply.actionIntent.send(app, 0, typed)
        var got = emptyList<MessagePayload>()
        waitFor("Bob gets the reply") { got += bob.inbox().map { it.second }; got.any { it.type == "text" } }
        assertEquals("on my way", got.single { it.type == "text" }.text)
        waitFor("replying read the chat") { shadowOf(nm).allNotifications.isEmpty() }
    }

    @Test
    fun bootStartsTheServiceAndArmsTheAlarmWhoseBroadcastFetchesAWaitingMessage() {
        seedWithBob()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(EvbevanService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(EvbevanService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(Loc.evbevanActive, shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.nextScheduledAlarm
        assertNotNull("the 15-minute alarm", alarm)
        assertTrue(alarm!!.triggerAtTime > System.currentTimeMillis() + 14 * 60_000L)
        // The core's own first pass is over (its prekey comes last); only the alarm's refresh fetches now.
        waitFor("the first pass") { EvbevanCore.state.myPrekey != null }
        bob.sendTo(me, MessagePayload(type = "text", text = "while you slept"))
        alarm.operation!!.send()
        waitFor("the alarm's refresh") { EvbevanCore.state.messages.any { it.text == "while you slept" } }
        waitFor("re-armed") { alarms.scheduledAlarms.isNotEmpty() }
    }

    @Test
    fun theNotifierRingsOnlyForTheAlertingChatAndHidesWhatItMust() {
        fun c(name: String, muted: Boolean = false, blocked: Boolean = false) =
            Contact(name, name, bob.id.xPub, bob.id.edPub, muted = muted, blocked = blocked)
        fun unread(conv: String, text: String, group: String? = null) =
            StoredMessage(id = "m$conv$text", peerId = conv, outgoing = false, sentAt = 1, type = "text", text = text, groupId = group, senderName = "Fay")
        h.seed(LocalState(identity = me, displayName = "Ada",
            contacts = listOf(c("bob"), c("cy", muted = true), c("dan", blocked = true), c("eve"), c("gus")),
            groups = listOf(Group("club", "Club", admin = me.peerId)), lockedChats = listOf("eve"),
            messages = listOf(unread("bob", "one"), unread("cy", "two"), unread("dan", "three"), unread("eve", "secret"),
                unread("club", "hello", group = "club"), unread("gus", "seen").copy(read = true))))
        EvbevanCore.init(app)
        EvbevanCore.setForeground(false)
        UnreadNotifier.resync(app, "bob")
        val posted = shadowOf(nm).allNotifications.associateBy { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        assertEquals(setOf("bob", "cy", "eve", "Club"), posted.keys)
        assertEquals("only bob rings", listOf("bob"), posted.filterValues { it.groupAlertBehavior != Notification.GROUP_ALERT_SUMMARY }.keys.toList())
        val locked = posted.getValue("eve")
        assertEquals(Loc.chatLockedPreview, locked.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue("no reply, no lines", locked.actions.isNullOrEmpty() && locked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) == null)
        assertEquals(listOf("Fay: hello"), posted.getValue("Club").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })

        nm.cancelAll()
        EvbevanCore.setForeground(true)
        UnreadNotifier.resync(app, "bob")
        assertTrue("nothing while the app shows", shadowOf(nm).allNotifications.isEmpty())
        EvbevanCore.setForeground(false)
    }

    /** R's ids are constants the app's code inlines; the tests look them up. */
    private fun res(name: String, type: String) = app.resources.getIdentifier(name, type, app.packageName)

    @Test
    fun theWidgetShowsTheUnreadConversation() {
        seedWithBob()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(EvbevanWidget::class.java, res("widget_unread", "layout"))
        textInTheBackground()
        val text = widgets.getViewFor(id).findViewById<TextView>(res("widget_text", "id"))!!.text.toString()
        assertEquals("Bob: " + Loc.widgetUnread(1), text)
    }
}
