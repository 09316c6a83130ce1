package com.evbevan.app

import androidx.activity.compose.HeadlessCompose
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start command of the README: MainActivity under Robolectric, its texts printed and its screen saved. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ui = SceneDriver(HeadlessCompose.sceneOf(activity))
        ui.idle()
        ui.texts().forEach { println("screen: $it") }
        println("saved " + ui.savePng(File("target/screens/start.png")).absolutePath)
    }
}
