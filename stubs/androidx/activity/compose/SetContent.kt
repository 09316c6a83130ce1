package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import java.util.WeakHashMap

/**
 * Stand-in for androidx.activity.compose.setContent: hosts the content in a headless
 * Compose Multiplatform scene (Skia via Skiko) sized like the activity's display.
 */
fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    HeadlessCompose.dispose(this)
    val dm = resources.displayMetrics
    val activity = this
    val view = android.view.View(this).also { setContentView(it) }
    val scene = ImageComposeScene(
        width = dm.widthPixels,
        height = dm.heightPixels,
        density = Density(dm.density, resources.configuration.fontScale),
        coroutineContext = Dispatchers.Unconfined,
    ) {
        // Links open as they do on Android: a VIEW intent, never the desktop's browser.
        val links = object : UriHandler {
            override fun openUri(uri: String) = activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri)))
        }
        CompositionLocalProvider(LocalContext provides activity, LocalView provides view, LocalUriHandler provides links) { content() }
    }
    HeadlessCompose.scenes[this] = scene
    scene.render(0L) // first composition + layout
}

/** Keeps each activity's scene reachable for tests (render to PNG, send input, read semantics). */
object HeadlessCompose {
    internal val scenes = WeakHashMap<ComponentActivity, ImageComposeScene>()

    fun sceneOf(activity: ComponentActivity): ImageComposeScene =
        scenes[activity] ?: error("setContent was not called on $activity")

    fun dispose(activity: ComponentActivity) {
        scenes.remove(activity)?.close()
    }
}
