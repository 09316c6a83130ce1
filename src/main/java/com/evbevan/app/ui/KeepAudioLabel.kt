/*
 * Shows Loc.storyMusicKeepAudio as row text when video is true, otherwise Loc.storyMusicNone.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

@Composable
internal fun RowScope.KeepAudioLabel(video: Boolean) = Text(if (video) Loc.storyMusicKeepAudio else Loc.storyMusicNone)
