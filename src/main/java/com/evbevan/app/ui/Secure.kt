package com.evbevan.app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/** Climbs from a Context to its enclosing Activity (to reach `window.flags`).
 *  Returns null if there is no Activity above it. */
private fun findActivity(context: Context): Activity? {
    var c: Context = context
    // Unwrapping baseContext stops at the first Activity; a non-wrapper context ends the walk with
    // null.
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/**
 * Anti-screenshot. Sets `FLAG_SECURE` on the screen's window while it
 * stays in composition: blocks screenshots and the recent thumbnail and
 * hides the content in the "recents" lists. Nothing needs clearing
 * on exit: each one removes its own when it leaves composition.
 */
@Composable
fun SecureScreen() {
    val context = LocalContext.current
    // The Unit key runs acquisition once per entry into composition, and onDispose releases that
    // same activity, keeping acquire and release paired.
    DisposableEffect(Unit) {
        val activity = findActivity(context)
        SecureFlag.acquire(activity)
        onDispose { SecureFlag.release(activity) }
    }
}
