/*
 * Draws one lazy-list row: a button passing the track to toggleSample, its title and artist, then
 * a divider. Tapping the row toggles it as the selection.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evbevan.app.model.AudiusTrack
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.TrackItem(
    index: Int, tracks: MutableState<List<AudiusTrack>>, selected: MutableState<AudiusTrack?>,
    sampleScope: CoroutineScope, playingId: MutableState<String?>,
    player: MutableState<MediaPlayer?>, loadingId: MutableState<String?>
) {
    // Reads the track by position, so index must be within tracks.value or this throws.
    val t = tracks.value[index]
    // Selection is matched by id; a null selection leaves every row unselected.
    val sel = selected.value?.id == t.id
    // Clickable comes before padding, so the vertical padding is part of the tap target.
    Row(
        Modifier.fillMaxWidth().clickable { selected.value = if (sel) null else t }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton({ toggleSample(sampleScope, playingId, player, loadingId, t) }) {
            // Loading takes priority over playing, so a track that is both shows the ellipsis.
            Text(when { loadingId.value == t.id -> "…"; playingId.value == t.id -> "⏸"; else -> "▶" })
        }
        Column(Modifier.weight(1f)) {
            Text((if (sel) "✓ " else "") + t.title, color = if (sel) MaterialTheme.colorScheme.primary else Color.Unspecified)
            // Duration in seconds is shown as minutes and seconds, e.g. 185 becomes " · 3:05"; a
            // null duration adds nothing.
            Text(t.artist + (t.durS?.let { " · ${it / 60}:%02d".format(it % 60) } ?: ""), style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        }
    }
    HorizontalDivider()
}
