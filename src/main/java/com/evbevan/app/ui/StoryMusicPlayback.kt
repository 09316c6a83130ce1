package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Story

/** Fetches the story's Audius track and loops it through a MediaPlayer; no-op on failure. */
internal suspend fun playStoryMusic(story: Story, music: MutableState<MediaPlayer?>) {
    // Any fetch exception or null result ends the call before a player is created.
    val file = runCatching { EvbevanCore.fetchStoryMusic(story.audiusId!!) }.getOrNull() ?: return
    val player = MediaPlayer()
    runCatching {
        player.apply {
            setDataSource(file.absolutePath)
            isLooping = true
            prepare()
            start()
        }
        // Published only after start succeeds, so observers never see an unprepared player.
        music.value = player
    }.onFailure { runCatching { player.release() } }
}
