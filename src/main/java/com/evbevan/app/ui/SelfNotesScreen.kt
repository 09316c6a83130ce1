/*
 * Shows the notes kept for oneself: it collects every stored message from the core's flow, keeps
 * those whose peer is the self-notes id, and lists them oldest first in a lazy column. Each time
 * the note count changes, the list and its scroll state go to selfNotesPinToEnd. Text goes to the
 * core through addSelfNote, and images go through a document picker whose result is handed to
 * pickSelfNoteImage on a coroutine scope tied to the screen. Two state holders, the note awaiting
 * delete confirmation and the image being viewed, are handed to every row; they drive the dialog
 * and the viewer drawn after the scaffold.
 */
package com.evbevan.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.launch

/** Notes and images kept on this phone only: nothing here is sent anywhere. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelfNotesScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val all by EvbevanCore.messages.collectAsState()
    // Keyed on the whole message list, so the filter and sort rerun only when the flow emits a new
    // list; sortedBy is stable, so notes with equal sentAt keep their order from the flow.
    val notes = remember(all) { all.filter { it.peerId == EvbevanCore.SELF_NOTES }.sortedBy { it.sentAt } }
    var input by remember { mutableStateOf("") }
    // Rows get these holders directly and set them; null means no dialog (here) or no viewer
    // (below).
    val deleting = remember { mutableStateOf<StoredMessage?>(null) }
    val viewer = remember { mutableStateOf<ImageViewerSource?>(null) }
    val listState = rememberLazyListState()
    // Keyed on the count alone, so an add or delete restarts it, but an edit that keeps the count
    // does not.
    LaunchedEffect(notes.size) { selfNotesPinToEnd(notes, listState) }
    // OpenDocument yields null when the user backs out. The image is handled on the screen's own
    // scope, so leaving the screen cancels work still running.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { pickSelfNoteImage(ctx, uri) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Loc.selfNotesTitle) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, Loc.cancel) } },
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The picker is asked for any image MIME type.
                IconButton(onClick = { picker.launch(arrayOf("image/*")) }) { Icon(Icons.Default.Image, Loc.sendGallery) }
                OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text(Loc.messageHint) })
                // The field is cleared right after the text is handed over. It does not wait for
                // any result from addSelfNote.
                IconButton(onClick = { EvbevanCore.addSelfNote(input); input = "" }) { Icon(Icons.AutoMirrored.Filled.Send, Loc.send) }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Text(Loc.selfNotesHint, Modifier.padding(16.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The hint is shown above the list, which stays in place with no rows.
            if (notes.isEmpty()) Text(Loc.selfNotesEmpty, Modifier.padding(16.dp))
            LazyColumn(Modifier.weight(1f), state = listState) {
                // Row keys and content types come from SelfNotesItemKey and
                // SelfNotesItemContentType, built from the current note list with lambdas that
                // read each note's id and type.
                items(notes.size, key = SelfNotesItemKey({ it.id }, notes), contentType = SelfNotesItemContentType({ it.type }, notes)) { i ->
                    selfNoteItem(i, notes, scope, viewer, deleting)
                }
            }
        }
    }
    // Confirming deletes through the core and then closes the dialog; dismissing or cancelling
    // only clears the pending note.
    deleting.value?.let { m ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            title = { Text(Loc.deleteMessageTitle) },
            confirmButton = { TextButton(onClick = { EvbevanCore.deleteSelfNote(m); deleting.value = null }) { Text(Loc.delete) } },
            dismissButton = { TextButton(onClick = { deleting.value = null }) { Text(Loc.cancel) } },
        )
    }
    // Drawn over the screen for as long as a source is set; closing it clears the holder.
    viewer.value?.let { v -> ImageViewer(v.bitmap, v.title, onClose = { viewer.value = null }) }
}

/** Shows the last of [size] items. */
internal suspend fun LazyListState.pinToEnd(size: Int) = scrollToItem(size - 1)
