/*
 * Suspending wrapper that returns LocationHelper.lastLocation for the context, which may be null.
 */
package com.evbevan.app.ui

import android.content.Context
import android.location.Location

import com.evbevan.app.util.LocationHelper

internal suspend fun loadLastLocation(context: Context): Location? {
    return LocationHelper.lastLocation(context)
}
