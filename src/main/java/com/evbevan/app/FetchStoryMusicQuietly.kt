package com.evbevan.app

/** Fetches the music of a story, ignoring any failure. */
private suspend fun fetchStoryMusicQuietly(tid: String) { runCatching { EvbevanCore.fetchStoryMusic(tid) } }
