package com.evbevan.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command of the README: the stand-in node on 127.0.0.1, the app pointed at it,
 * MainActivity under Robolectric, its texts printed and its screen saved.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val h = AppHarness()
        println("node " + h.url)
        h.seed()
        val (_, ui) = h.start()
        ui.texts().forEach { println("screen: $it") }
        println("saved " + ui.savePng(File("target/screens/start.png")).absolutePath)
        h.stop()
    }
}
