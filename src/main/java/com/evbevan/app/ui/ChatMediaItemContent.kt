/*
 * Renders one row of a lazy chat media list, looking the message up by index in the list given at
 * construction. The caller builds the class once with the messages, an open callback and a date
 * format, then calls it as an extension on LazyItemScope for each index. When the message's
 * thumbnail decodes, it is shown; otherwise an emoji chosen from link presence or media kind takes
 * its place. A name column and the formatted send time follow, and tapping the row fires a handler
 * built from the open callback and that message.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.StoredMessage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Row for one media message in the chat media sheet: a thumbnail (or a kind icon when there is
 * none), followed by the file name or link and the send time. Clicking the row opens the message.
 */
internal class ChatMediaItemContent(
    private val items: List<StoredMessage>,
    private val onOpen: (StoredMessage) -> Unit,
    private val timeFmt: SimpleDateFormat,
) {
    /**
     * The index must lie within items, or List.get throws.
     */
    @androidx.compose.runtime.Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val item = items[i]
        // Keyed on the thumb string, so decoding runs again only when that string changes, not on
        // every recomposition.
        val thumb = remember(item.thumb) { MediaUtils.base64ToImageBitmap(item.thumb) }
        // The click handler is remembered per item, so the same handler object is kept across
        // recompositions while the message stays the same.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(item) { ChatMediaSheetOpen(onOpen, item) })
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (thumb != null) {
                androidx.compose.foundation.Image(
                    bitmap = thumb,
                    contentDescription = null,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                )
            } else {
                Text(
                    when {
                        // The link test comes first, so a link message gets the link icon whatever
                        // its kind.
                        item.linkUrl != null     -> "🔗"
                        effectiveKind(item) == "audio" -> "🎤"
                        effectiveKind(item) == "video" -> "🎬"
                        else                     -> "📄"
                    },
                    modifier = Modifier
                        .size(44.dp)
                        .padding(top = 8.dp),
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Takes the first non-null of fileName, linkTitle, linkUrl and text, else an empty
                // string; a link with no fileName and title "Docs" shows "Docs".
                Text(
                    item.fileName ?: item.linkTitle ?: item.linkUrl ?: item.text.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Date(Long) reads sentAt as epoch milliseconds, and the pattern comes from the
                // caller's timeFmt.
                Text(
                    timeFmt.format(Date(item.sentAt)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
