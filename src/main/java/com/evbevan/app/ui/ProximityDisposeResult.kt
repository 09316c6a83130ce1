/*
 * Disposal result that tells the core the proximity screen has closed.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.DisposableEffectResult

import com.evbevan.app.EvbevanCore

internal val ProximityDisposeResult = object : DisposableEffectResult {
    override fun dispose() {
        EvbevanCore.proximityScreenClosed()
    }
}
