/*
 * A text button that calls stopSample with the shared player and playing-id state, then increments
 * round so anything reading that counter sees a change.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
internal fun StopSampleButton(player: MutableState<MediaPlayer?>, playingId: MutableState<String?>, round: MutableIntState) = TextButton({ stopSample(player, playingId); round.intValue++ }) { Text("🔇") }
