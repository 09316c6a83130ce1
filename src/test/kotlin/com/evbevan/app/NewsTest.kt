/*
 * Checks the News tab under English, Spanish and Chinese UI locales, against headlines and pages
 * served by the harness node. start sets the default Locale before seeding and starting Ada, so
 * the app picks its language from it; @After restores the locale saved when the test was built.
 * tapLast searches the unmerged semantics trees of the activity, for texts that appear more than
 * once on screen. The last test points the app at a failing server to measure the gaps between
 * retries.
 */
package com.evbevan.app

import androidx.activity.compose.HeadlessCompose
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Locale
import javax.imageio.ImageIO

/** The News tab through MainActivity, with the headlines and pages of the node stand-in's data folder. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val h = AppHarness()
    private val locale = Locale.getDefault()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by start; tapLast needs it to reach the activity's semantics owners.
     */
    private lateinit var activity: MainActivity
    private val headline = "Harbour city opens its first floating library"

    @After fun stop() { h.stop(); Locale.setDefault(locale) }

    /** Ada with the UI in [lang]. */
    private fun start(lang: String, s: LocalState = LocalState()): SceneDriver {
        // Must run before the app starts, so the chosen language applies from the first screen.
        Locale.setDefault(Locale(lang))
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        return h.start().let { (a, ui) -> activity = a; ui }
    }

    private fun openNews(ui: SceneDriver) = ui.tap(ui.byText(Loc.tabNews))

    private fun tapLast(ui: SceneDriver, text: String) {
        ui.waitFor(text) { ui.texts().contains(text) }
        val all = ArrayList<SemanticsNode>()
        // The walk collects every node of every semantics owner, using unmerged trees so text
        // nodes stay separate from their clickable parents.
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        HeadlessCompose.sceneOf(activity).semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        // Taps the last node, in walk order, whose Text matches. When the same text shows twice,
        // the one added later is picked.
        ui.tap(all.last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true })
    }

    @Test
    fun englishHeadlinesShowWithTheirPictureOpenInTheBrowserAndGoToAContact() {
        val bob = TestPeer(h.url, "Bob")
        val ui = start("en")
        runBlocking { EvbevanCore.addContactFromCard(bob.card) }
        EvbevanCore.clearError()
        openNews(ui)
        ui.waitFor("the headlines") { ui.texts().containsAll(listOf("BBC World", headline, "Night trains return to the northern line")) }
        // Saves a screenshot and scans every fourth pixel in both directions for one exact RGB
        // value. The mask drops alpha. The wait repeats until the picture has loaded.
        ui.waitFor("its picture") {
            val png = ImageIO.read(ui.savePng(File("target/screens/news.png")))
            (0 until png.width step 4).any { x -> (0 until png.height step 4).any { y -> png.getRGB(x, y) and 0xffffff == 0x1E88E5 } }
        }
        ui.tap(ui.byText(headline))
        // Tapping a headline starts an activity whose data is the article's address.
        assertEquals("https://news.example/en/floating-library", shadowOf(app).nextStartedActivity.dataString)
        ui.tap(ui.byDesc(Loc.newsShare))
        // Sharing opens a contact list. Bob's name can show more than once, so tapLast picks the
        // last one.
        tapLast(ui, "Bob")
        var got: List<MessagePayload> = emptyList()
        ui.waitFor("Bob gets it") { got += bob.inbox().map { it.second }; got.any { it.type == "text" } }
        val p = got.first { it.type == "text" }
        // The shared headline reaches Bob as a text carrying the link address and the headline as
        // its title.
        assertEquals("https://news.example/en/floating-library" to headline, p.linkUrl to p.linkTitle)
    }

    @Test
    fun theSpanishUiListsTheSpanishHeadlines() {
        val ui = start("es")
        openNews(ui)
        ui.waitFor("los titulares") { ui.texts().containsAll(listOf("RTVE", "La ciudad portuaria abre su primera biblioteca flotante")) }
    }

    @Test
    fun theChineseUiWarnsFirstThenTheReaderShowsThePageTheNodeFetched() {
        // The seeded mnemonic gives Ada a wallet, which makes reading news earn a promo claim.
        val ui = start("zh", LocalState(btcMnemonic = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"))
        // Setting the promo tick to now holds back the loop's promo step, so the claim stays
        // queued until the assertion at the end.
        EvbevanCore.lastPromoTick = System.currentTimeMillis()
        openNews(ui)
        ui.waitFor("中文") { ui.texts().contains("港口城市开放首座水上图书馆") }
        ui.tap(ui.byText("港口城市开放首座水上图书馆"))
        // In the Chinese UI, opening a headline warns first instead of going straight to the
        // browser.
        ui.waitFor("the warning") { ui.texts().containsAll(listOf(Loc.gfwWarnTitle, Loc.openAnyway)) }
        // The in-app browse button shows the page as the node fetched it.
        tapLast(ui, Loc.browseWithEvbevan)
        ui.waitFor("the page") { ui.texts().contains("水上图书馆") && ui.texts().any { it.contains("读者登上一艘改装渡轮") } }
        assertEquals(listOf("news_opened"), EvbevanCore.state.promoPendingClaims)
    }

    @Test
    fun headlinesAreTriedAgainAfterOneAndAHalfSecondsThenThreeUntilANodeHasThem() {
        // Synchronized, because the server's handler thread adds to the list while the test thread
        // reads it.
        val tries = Collections.synchronizedList(mutableListOf<Long>())
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Only /news/ requests are timed. Every request gets 503 with no body (length -1).
            createContext("/") { ex -> if (ex.requestURI.path.startsWith("/news/")) tries += System.currentTimeMillis(); ex.sendResponseHeaders(503, -1); ex.close() }
            start()
        }
        try {
            val ui = start("en")
            // Rendezvous is switched to the failing server after start, so the app came up against
            // the working node.
            EvbevanCore.mutate { copy(rendezvous = listOf("http://127.0.0.1:${down.address.port}")) }
            openNews(ui)
            ui.waitFor("two tries") { tries.size >= 2 }
            assertTrue(ui.texts().contains(Loc.newsRetrying))
            // The second try comes at least 1.5 s after the first.
            assertTrue(tries[1] - tries[0] >= 1_500)
            // Pointing back at the working node lets the next try succeed. The wait allows up to
            // 30 s.
            EvbevanCore.mutate { copy(rendezvous = listOf(h.url)) }
            ui.waitFor("the headlines", 30_000) { ui.texts().contains(headline) }
            // That next try came at least 3 s after the second, so the gap grew.
            assertTrue(System.currentTimeMillis() - tries[1] >= 3_000)
        } finally { down.stop(0) }
    }
}
