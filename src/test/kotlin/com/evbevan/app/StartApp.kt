package com.evbevan.app

import com.evbevan.app.model.LocalState
import com.evbevan.oldapp.MigrateProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command of the README: the stand-in node on 127.0.0.1, the app pointed at it,
 * the old app's stand-in beside it, MainActivity under Robolectric, its texts printed and its
 * screen saved.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * The old app's provider is registered before the app starts, so MainActivity can find its
     * state there; without -DoldState it holds null.
     */
    @Test
    fun start() {
        val h = AppHarness()
        println("node " + h.url)
        // The old app beside this one, holding the state of -DoldState=<file> (pointed at the node) if given.
        val old = System.getProperty("oldState")?.let { f -> h.seed(EvbevanCore.json.decodeFromString(LocalState.serializer(), File(f).readText())); h.saved() }
        Robolectric.setupContentProvider(MigrateProvider::class.java, MigrateProvider.AUTHORITY).state = old
        // Seeded again after `old` was read, so the old state reaches this app only through the
        // provider.
        h.seed()
        val (_, ui) = h.start()
        ui.texts().forEach { println("screen: $it") }
        println("saved " + ui.savePng(File("target/screens/start.png")).absolutePath)
        h.stop()
    }
}
