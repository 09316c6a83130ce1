package com.evbevan.app

/** Fetches the music of a story, ignoring any failure. */
internal suspend fun fetchStoryMusicQuietly(tid: String) { runCatching { EvbevanCore.fetchStoryMusic(tid) } }
