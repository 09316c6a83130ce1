/*
 * Draws one row of a lazy list of stored messages. The row at the given index shows a header with
 * the send time, formatted by the supplied date format, and the sender name when there is one.
 * Below it are up to two lines of message text. Tapping the row passes that message to onPick
 * through a remembered click action.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.evbevan.app.model.StoredMessage

import java.text.SimpleDateFormat
import java.util.Date

/** One search result row; tapping it passes the message to onPick. */
class SearchResultItem(
    private val items: List<StoredMessage>,
    private val onPick: (StoredMessage) -> Unit,
    private val fmt: SimpleDateFormat,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws.
        val m = items[index]
        // Keyed on onPick and the message, so the same click action is kept across recompositions
        // and is rebuilt only when either key changes.
        val action = remember(onPick, m) {
            PickResultAction(onPick, m)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = action)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // With no sender name the header is just the date; otherwise it reads as the date, a
            // middle dot, then the name.
            Text(
                fmt.format(Date(m.sentAt)) +
                    (m.senderName?.let { " · $it" } ?: ""),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Null text shows as an empty line, and longer text is cut to two lines ending in an
            // ellipsis.
            Text(
                m.text.orEmpty(),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
