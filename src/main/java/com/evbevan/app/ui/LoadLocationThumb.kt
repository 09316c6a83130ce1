/*
 * Suspending wrapper that passes the location's latitude and longitude to StaticMap.thumb.
 */
package com.evbevan.app.ui

import android.location.Location

import com.evbevan.app.util.StaticMap

internal suspend fun loadLocationThumb(loc: Location): String? {
    return StaticMap.thumb(loc.latitude, loc.longitude)
}
