package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import com.evbevan.app.EvbevanCore
import com.evbevan.app.nodeCountry

/**
 * Resolve and cache one node's country code. Only a non-null result is stored in [geo].
 */
internal suspend fun lookupCountry(host: String, geo: MutableState<Map<String, String>>) {
    val code = EvbevanCore.nodeCountry(host)
    if (code != null) {
        // Builds a new map rather than mutating, so assigning it changes the state and triggers
        // recomposition.
        geo.value = geo.value + (host to code)
    }
}
