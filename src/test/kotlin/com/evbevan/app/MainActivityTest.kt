/*
 * Drives the app's first screens under Robolectric. Each test puts stored state or a broken state
 * file in place, starts through h, and checks the visible texts and what h.saved() reads back.
 * Identity creation is checked on screen and in the saved state. A second start must then show the
 * tab bar at once, with the same peer id in EvbevanCore.identity. The unlock tests set the
 * shadowed KeyguardManager before starting, so the first screen already sees the lock as the test
 * wants it.
 */
package com.evbevan.app

import android.app.KeyguardManager
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test now running rather
     * than keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val h = AppHarness()

    /**
     * Every test in this class starts at least once, so each one is paired with this stop.
     */
    @After fun stop() = h.stop()

    @Test
    fun firstRunCreatesIdentityThatSurvivesARestart() {
        h.seed()
        val (_, ui) = h.start()
        assertTrue(ui.texts().contains(Loc.createIdentity))
        ui.savePng(File("target/screens/start.png"))
        ui.setText(ui.textFields().single(), "Ada")
        ui.tap(ui.byText(Loc.createIdentity))
        ui.idle()
        assertTrue("tab bar shows", ui.texts().containsAll(listOf(Loc.tabNetwork, Loc.tabIdentity)))
        val saved = h.saved()
        assertEquals("Ada", saved.displayName)
        // The peer id must follow from the two public keys stored with the identity, so a saved
        // identity whose keys and id disagree fails here.
        val peerId = saved.identity!!.peerId
        assertEquals(CryptoEngine.peerIdFor(saved.identity!!.xPub, saved.identity!!.edPub), peerId)

        // A second start with no new seed: the tab bar must appear without the create screen, and
        // the core must hold the peer id saved by the first run.
        val (_, again) = h.start()
        assertTrue(again.texts().contains(Loc.tabNetwork))
        assertEquals(peerId, EvbevanCore.identity.value?.peerId)
    }

    @Test
    fun blankNameCreatesNothing() {
        h.seed()
        val (_, ui) = h.start()
        // Whitespace only; the test expects it to count as an empty name.
        ui.setText(ui.textFields().single(), "   ")
        ui.tap(ui.byText(Loc.createIdentity))
        // The core is also called directly with an empty name and null, so both the screen path
        // and the direct call must leave the identity unset.
        EvbevanCore.createIdentity("", null)
        ui.idle()
        assertNull(EvbevanCore.identity.value)
        assertTrue(ui.texts().contains(Loc.createIdentity))
        assertNull(h.saved().identity)
    }

    /**
     * A stored identity with requireUnlock set, so starting must pass the lock check before home
     * shows.
     */
    private fun writeLockedState() = h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", requireUnlock = true))

    @Test
    fun requireUnlockShowsUnlockScreenUntilThePhoneLockIsPassed() {
        writeLockedState()
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        // Both are set before start: a device that is secure and locked must show the unlock
        // button and hide the tabs.
        keyguard.setIsDeviceSecure(true)
        keyguard.setKeyguardLocked(true)
        val (_, ui) = h.start()
        assertTrue(ui.texts().contains(Loc.unlockButton))
        assertTrue(!ui.texts().contains(Loc.tabNetwork))
        // The lock is lifted before the tap, and home is waited for rather than checked at once.
        keyguard.setKeyguardLocked(false)
        ui.tap(ui.byText(Loc.unlockButton))
        ui.waitFor("home") { ui.texts().contains(Loc.tabNetwork) }
    }

    @Test
    fun requireUnlockWithoutAPhoneLockStaysShut() {
        writeLockedState()
        // No secure device: the test expects the no-lock message and no unlock button, so the app
        // stays shut instead of letting anyone in.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(false)
        val (_, ui) = h.start()
        assertTrue(ui.texts().contains(Loc.noDeviceLock))
        assertTrue(!ui.texts().contains(Loc.unlockButton))
    }

    @Test
    fun unreadableStateOffersToStartOver() {
        // A truncated object that cannot parse, so loading must fail and the storage error screen
        // must show.
        h.stateFile.writeText("{not json")
        val (_, ui) = h.start()
        assertTrue(ui.texts().contains(Loc.storageErrTitle))
        ui.tap(ui.byText(Loc.retry))
        // Retry must leave the unreadable file in place; only the confirmed start over may replace
        // it.
        assertTrue("retry keeps the file", h.stateFile.exists())
        ui.tap(ui.byText(Loc.startOver))
        ui.tap(ui.byText(Loc.startOverConfirmCta))
        ui.idle()
        assertTrue(ui.texts().contains(Loc.createIdentity))
        // Exactly one text field, the name field of the first run screen.
        assertEquals(1, ui.textFields().size)
    }
}
