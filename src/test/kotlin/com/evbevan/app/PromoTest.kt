/*
 * Tests the Promo tab and the queue of point claims that the node's ledger takes. start seeds Ada
 * with a wallet and sets lastPromoTick to now, so the loop's promo step stays held back. The tests
 * then call flush(), which runs flushPromoClaims for Ada, and read the queue from
 * state.promoPendingClaims. promoTab gets past the unofficial-node warning, and redeemEnabled
 * checks the clickable ancestor of the redeem label. Stopping and restarting h.node shows what is
 * kept when the ledger cannot be reached.
 */
package com.evbevan.app

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.EvbevanCore.PromoAction
import com.evbevan.app.EvbevanCore.PromoWithdrawOutcome
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

/** The Promo tab through MainActivity, with the points ledger of the node stand-in. */
@RunWith(RobolectricTestRunner::class)
class PromoTest {
    private val h = AppHarness()
    private val app get() = RuntimeEnvironment.getApplication()
    private val me get() = EvbevanCore.state.identity!!
    /**
     * The label as rendered: the gift emoji, two spaces, then the button text.
     */
    private val redeem = "🎁  ${Loc.promoRedeemButton}"

    @After fun stop() = h.stop()

    /** Ada with a wallet; the loop's promo step is held back and the tests flush as it would. */
    private fun start(s: LocalState = LocalState()): SceneDriver {
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada",
            btcMnemonic = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"))
        val (_, ui) = h.start()
        EvbevanCore.lastPromoTick = System.currentTimeMillis()
        return ui
    }

    /**
     * Sends the queued claims to the ledger now, in place of the held-back loop step.
     */
    private fun flush() = runBlocking { flushPromoClaims(me) }

    private fun claims() = EvbevanCore.state.promoPendingClaims

    /** The node on 127.0.0.1 is no official one, so the tab warns; past the warning the test's own call stands for an official node. */
    private fun promoTab(ui: SceneDriver) {
        ui.tap(ui.byText(Loc.tabPromo))
        ui.waitFor("the warning") { ui.texts().containsAll(listOf(Loc.promoNotOfficialDialogTitle, Loc.promoNotOfficialWalletNote)) }
        assertFalse(EvbevanCore.promoHostOfficial.value)
        ui.tap(ui.byText(Loc.ok))
        EvbevanCore.promoHostOfficial.value = true
        ui.waitFor("the promo screen") { ui.texts().contains(Loc.promoHistoryTitle) }
    }

    /**
     * Walks up from the redeem label to the first ancestor with a click action. It counts as
     * enabled when that node has no Disabled property. first throws if no ancestor is clickable.
     */
    private fun SceneDriver.redeemEnabled() = generateSequence(byText(redeem)) { it.parent }
        .first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config.getOrNull(SemanticsProperties.Disabled) == null

    @Test
    fun aContactASharedImageAndTwoTextsQueueClaimsThatTheLedgerTakesAtTheNextFlush() {
        val peer = TestPeer(h.url, "Bob")
        // The 200 local points are there to show how the local total differs from the ledger's.
        val ui = start(LocalState(promoPoints = 200))
        runBlocking { EvbevanCore.addContactFromCard(peer.card) }
        // Adding a contact shows +10 at once.
        ui.waitFor("+10 over the app") { ui.texts().contains("+10") }
        val image = Uri.parse("content://picker.example/p.png")
        // The picker address gets its bytes from a PNG in the node data folder.
        shadowOf(app.contentResolver).registerInputStream(image, ByteArrayInputStream(File("stubs/node-data/staticmap.png").readBytes()))
        // Setting pendingShare, as an incoming share of one image would, opens the banner for
        // choosing a contact.
        EvbevanCore.pendingShare.value = EvbevanCore.Share(null, listOf(image.toString()), "image/png")
        ui.waitFor("the share banner") { ui.texts().contains(Loc.shareChooseContact) }
        ui.tap(ui.byText(peer.name))
        ui.waitFor("chat") { ui.texts().contains(Loc.messageHint) }
        for (t in listOf("one", "two")) { ui.setText(ui.textFields().last(), t); ui.tap(ui.byDesc(Loc.send)) }
        // The five claims compared sorted, because the order they are queued in is not fixed by
        // the test.
        val earned = listOf("contact_added", "media_sent", "message_sent", "message_sent", "share_sent")
        ui.waitFor("five claims") { claims().sorted() == earned }

        // With the node stopped, flush cannot reach the ledger and keeps all five claims.
        h.node.stop()
        flush()
        assertEquals(earned, claims().sorted())
        ui.tap(ui.byDesc(Loc.cancel))
        promoTab(ui)
        // Without the ledger's status the points kept here show, and they never enable a withdrawal.
        assertTrue(ui.texts().contains("224"))
        assertFalse(ui.redeemEnabled())

        // Restarts the node on the port taken from h.url, so the app's saved host works again.
        h.node.start(h.url.substringAfterLast(':').toInt())
        flush()
        assertEquals(emptyList<String>(), claims())
        runBlocking { EvbevanCore.refreshPromoStatus() }
        // With the claims taken, the ledger's status shows 24, its own total, not the local 224.
        ui.waitFor("the ledger's points") { ui.texts().contains("24") }
    }

    @Test
    fun theLedgersPointsAndHistoryShowAndAWithdrawalLeadsToTheWallet() {
        val ui = start()
        // One app update queues one claim; after the flush the ledger shows 25.
        EvbevanCore.awardPromoPoints(PromoAction.APP_UPDATED)
        flush()
        promoTab(ui)
        ui.waitFor("25 points") { ui.texts().contains("25") }
        assertFalse("below the minimum", ui.redeemEnabled())
        // 25 points is below the minimum, given as 1,00 €. A withdrawal call reports NotEligible.
        assertTrue(ui.texts().contains(Loc.promoWithdrawMinNote("1,00 €")))
        assertEquals(PromoWithdrawOutcome.NotEligible, runBlocking { EvbevanCore.withdrawPromo() })

        // Five more updates make six claims: 6 × 25 = 150 points.
        repeat(5) { EvbevanCore.awardPromoPoints(PromoAction.APP_UPDATED) }
        flush()
        // Leaving the tab and coming back shows the new total.
        ui.tap(ui.byText(Loc.tabNetwork))
        ui.tap(ui.byText(Loc.tabPromo))
        ui.waitFor("150 points") { ui.texts().contains("150") && ui.redeemEnabled() }
        ui.tap(ui.byText(redeem))
        // R.string.promo_confirm
        ui.tap(ui.byText("Redeem"))  // R.string.promo_confirm
        ui.waitFor("queued") { ui.texts().contains(Loc.promoWithdrawRegistered) }
        ui.tap(ui.byText(Loc.walletTitle))
        ui.waitFor("the Crypto tab") { ui.texts().contains("Bitcoin") && !ui.texts().contains(Loc.promoHistoryTitle) }

        ui.tap(ui.byText(Loc.tabPromo))
        // The history lists the withdrawal as pending: 150 points at 1,20 €, which leaves 0.
        ui.waitFor("the withdrawal in the history") { ui.texts().containsAll(listOf(Loc.promoHistoryStatusPending, "1,20 €", "0")) }
        assertFalse("one withdrawal a day", ui.redeemEnabled())
        // A second withdrawal on the same day is refused as DailyWithdrawCapped, and the button
        // stays disabled.
        assertEquals(PromoWithdrawOutcome.DailyWithdrawCapped, runBlocking { EvbevanCore.withdrawPromo() })
        // Without a wallet, the Promo tab disappears and the app returns to the Network tab.
        EvbevanCore.deleteWallet()
        ui.waitFor("the tab gone with the wallet") { !ui.texts().contains(Loc.tabPromo) && ui.texts().contains(Loc.tabNetwork) }
    }

    /** Settled claims (credited or unknown) leave the queue; one past the daily cap waits at its head for another day. */
    @Test
    fun theQueueDropsWhatTheLedgerSettledAndKeepsWhatItCapped() {
        start()
        // The queue holds 19 claims: message_sent, an unknown name, fifteen app_updated,
        // media_sent and message_sent. After the flush only the last two remain, held by the daily
        // cap.
        EvbevanCore.mutate { copy(promoPendingClaims = listOf("message_sent", "made_up") + List(15) { "app_updated" } + "media_sent" + "message_sent") }
        flush()
        assertEquals(listOf("media_sent", "message_sent"), claims())
        runBlocking { EvbevanCore.refreshPromoStatus() }
        // The ledger's count for today is 375 points.
        assertEquals(375, EvbevanCore.promoServerStatus.value!!.pointsToday)
    }

    @Test
    fun aNewerBuildEarnsTheUpdatePointsOnceAndAFirstInstallNone() {
        // The installed build is given version code 3, while the last awarded version is seeded as
        // 2.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 3
        start(LocalState(promoLastAwardedVersion = 2))
        // A newer build queues exactly one app_updated claim at start.
        assertEquals(listOf("app_updated"), claims())
        // Starting networking again for the same version adds no second claim.
        EvbevanCore.startNetworking()
        // A last awarded version of 0 means a first install: the version is recorded as 3, but no
        // claim is added.
        EvbevanCore.mutate { copy(promoLastAwardedVersion = 0) }
        EvbevanCore.startNetworking()
        assertEquals(3, EvbevanCore.state.promoLastAwardedVersion)
        assertEquals(listOf("app_updated"), claims())
    }
}
