/*
 * Back presses go to the last handler added; re-enabling a handler moves it to the end, whereas
 * AndroidX toggles it in place.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/** Stand-in for androidx.activity.compose.BackHandler: the latest enabled handler takes the back press. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as? ComponentActivity ?: return
    val current by rememberUpdatedState(onBack)
    DisposableEffect(activity, enabled) {
        val cb = { current() }
        if (enabled) activity.backCallbacks.add(cb)
        onDispose { activity.backCallbacks.remove(cb) }
    }
}
