package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore

/** Fetches the next story's music ahead of time, ignoring failures. */
internal suspend fun prefetchStoryMusic(nextId: String) {
    // Only the fetch's side effect matters here; the result is dropped, and runCatching stops any
    // thrown exception from reaching the caller.
    runCatching { EvbevanCore.fetchStoryMusic(nextId) }
}
