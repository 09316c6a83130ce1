package androidx.core.view

import android.view.View
import android.view.Window

/** Stand-in for androidx.core.view.WindowCompat: bar appearance goes to the platform controller. */
object WindowCompat {
    fun getInsetsController(window: Window, view: View) = WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {
    private fun flag(bit: Int, on: Boolean) {
        val c = window.insetsController ?: return
        c.setSystemBarsAppearance(if (on) bit else 0, bit)
    }

    var isAppearanceLightStatusBars: Boolean = false
        set(v) { field = v; flag(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, v) }
    var isAppearanceLightNavigationBars: Boolean = false
        set(v) { field = v; flag(android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, v) }
}
