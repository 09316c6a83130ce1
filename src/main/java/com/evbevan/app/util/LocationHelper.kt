package com.evbevan.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/** The phone's last known position, from whichever provider knows the newest one. */
object LocationHelper {
    /** Null without the location permission or while no provider has a fix. */
    @SuppressLint("MissingPermission")
    fun lastLocation(ctx: Context): Location? = runCatching {
        // The return leaves lastLocation itself with null, skipping the provider scan.
        val lm = ctx.getSystemService(LocationManager::class.java) ?: return null
        // Only enabled providers are asked, and the fix with the newest timestamp wins, even if
        // another is more accurate.
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }.getOrNull()
}
