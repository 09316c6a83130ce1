package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.HeadlessCompose

/**
 * Stand-in for androidx.activity.ComponentActivity (the real one is an AAR on Google's repository):
 * back presses go to the innermost BackHandler, activity results to the launcher that asked.
 */
open class ComponentActivity : Activity() {
    internal val backCallbacks = ArrayList<() -> Unit>()
    internal val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val cb = backCallbacks.lastOrNull()
        @Suppress("DEPRECATION")
        if (cb != null) cb() else super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks[requestCode]?.invoke(resultCode, data)
    }

    override fun onDestroy() {
        HeadlessCompose.dispose(this)
        super.onDestroy()
    }
}
