/*
 * Draws the note at the given index as a MessageBubble, passing handler objects built from that
 * note and the shared viewer and delete states.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.selfNoteItem(
    index: Int,
    items: List<StoredMessage>,
    scope: CoroutineScope,
    viewer: MutableState<ImageViewerSource?>,
    deleteMsg: MutableState<StoredMessage?>
) {
    // The index must lie within items, or this throws.
    val m = items[index]
    // Handlers are remembered per note, and per scope for the image handler, so recompositions
    // reuse them.
    MessageBubble(m, null, "", false, false,
        onOpenImage = remember(scope, m) { SelfNoteImageClick(scope, m, viewer) },
        onDelete = remember(m) { SelfNoteToggleSelect(m, deleteMsg) })
}
