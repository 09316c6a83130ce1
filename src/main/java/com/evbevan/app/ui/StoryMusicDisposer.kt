/*
 * Releases the story's MediaPlayer when this composable leaves composition.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun StoryMusicDisposer(music: MutableState<MediaPlayer?>) {
    // The Unit key sets this up once, and runCatching swallows any error from release.
    DisposableEffect(Unit) { onDispose { runCatching { music.value?.release() } } }
}
