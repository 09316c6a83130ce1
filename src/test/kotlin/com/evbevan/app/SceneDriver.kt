/*
 * Drives a windowless ImageComposeScene for tests. frame() moves a virtual clock forward 16 ms and
 * renders. The lookups walk every semantics owner's unmerged tree. tap, longPress and setText act
 * on the node found, then render a few frames so recomposition lands before the next lookup.
 * waitFor mixes the Robolectric main looper, frames and real sleeps until its condition holds.
 */
package com.evbevan.app

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.jetbrains.skia.EncodedImageFormat
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

/** Minimal test driver for a headless ImageComposeScene: semantics lookup, taps, text input, PNG. */
@OptIn(ExperimentalComposeUiApi::class)
class SceneDriver(private val scene: ImageComposeScene) {
    /**
     * Virtual time given to render; only frame() advances it.
     */
    private var frameNanos = 0L

    /** The AWT event thread, where Compose runs its delayed layout callbacks, is held while a frame renders here, so the two never overlap. */
    fun frame() {
        frameNanos += 16_000_000L
        val held = CountDownLatch(1)
        val rendered = CountDownLatch(1)
        // Parks the AWT thread: held tells us it is blocked, and it waits until rendered counts
        // down.
        SwingUtilities.invokeLater { held.countDown(); rendered.await() }
        held.await()
        // finally releases the event thread even if render throws; otherwise that thread would
        // stay blocked forever.
        try { scene.render(frameNanos) } finally { rendered.countDown() }
    }

    fun idle(frames: Int = 30) = repeat(frames) { frame() }

    private fun allNodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        // Depth-first with parents before children, so firstOrNull returns the outermost match in
        // tree order.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        scene.semanticsOwners.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    fun byText(text: String): SemanticsNode =
        allNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: error("no node with text=$text; screen: ${texts()}")

    /**
     * Matches a whole entry in the description list, not a substring.
     */
    fun byDesc(desc: String): SemanticsNode =
        allNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }
            ?: error("no node with contentDescription=$desc")

    /** Renders frames until [cond] holds; background work (network, IO) runs meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // The timeout is checked before each round, and the current screen texts go into the
            // error.
            if (System.currentTimeMillis() > end) error("timed out waiting for $what; screen: ${texts()}")
            // Runs Android work posted to the main looper. The 50 ms sleep below lets background
            // threads progress.
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            frame()
            Thread.sleep(50)
        }
        // Five more frames after the condition holds let the UI settle.
        idle(5)
    }

    fun textFields(): List<SemanticsNode> = allNodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }

    fun texts(): List<String> = allNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun tap(node: SemanticsNode) {
        val c: Offset = node.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, c, type = PointerType.Touch)
        frame()
        scene.sendPointerEvent(PointerEventType.Release, c, type = PointerType.Touch)
        idle(5)
    }

    fun longPress(node: SemanticsNode) {
        val c: Offset = node.boundsInRoot.center
        scene.sendPointerEvent(PointerEventType.Press, c, type = PointerType.Touch)
        // The long-press timeout runs on real time, not on frames.
        repeat(40) { frame(); Thread.sleep(20) }
        scene.sendPointerEvent(PointerEventType.Release, c, type = PointerType.Touch)
        idle(5)
    }

    fun setText(node: SemanticsNode, text: String) {
        // Indexing throws if the node has no SetText; a null action raises its own error.
        val action = node.config[SemanticsActions.SetText].action ?: error("no SetText action")
        action(AnnotatedString(text))
        idle(5)
    }

    fun savePng(file: File): File {
        frame()
        // frame() has just advanced the clock, so this second render at the same time produces the
        // image.
        val data = scene.render(frameNanos).encodeToData(EncodedImageFormat.PNG) ?: error("PNG encode failed")
        file.parentFile.mkdirs()
        file.writeBytes(data.bytes)
        return file
    }
}
