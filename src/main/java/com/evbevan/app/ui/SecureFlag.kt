package com.evbevan.app.ui

import android.app.Activity
import android.view.WindowManager

/**
 * Reference-counted control of an [Activity]'s `FLAG_SECURE` flag. The flag
 * is only cleared when the last acquired reference is released.
 */
object SecureFlag {
    private var count = 0

    /**
     * A null activity is ignored without touching the counter, so its matching release is also a
     * no-op.
     */
    fun acquire(a: Activity?) {
        if (a == null) return
        synchronized(this) {
            count++
            a.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun release(a: Activity?) {
        if (a == null) return
        synchronized(this) {
            // Clamping at zero keeps an unmatched release from driving the counter negative, which
            // would leave the flag on after later acquisitions.
            count = (count - 1).coerceAtLeast(0)
            if (count == 0) a.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
