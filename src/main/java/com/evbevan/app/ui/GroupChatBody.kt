/*
 * Draws the body of a group chat screen as a single column: a pinned-message bar, then search
 * results or the message list, then optional reply, link-preview and edit banners, and finally a
 * voice-recording bar or the composer row. Every piece of screen state comes from the caller as a
 * MutableState, State or activity-result launcher. The class reads and writes those holders and
 * keeps no state of its own, so the caller's other handlers see every change made here. Sending,
 * editing, pinning, searching and typing notices all go through EvbevanCore. Call invoke from
 * inside a composable, passing the scaffold's content padding.
 */
package com.evbevan.app.ui

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Group
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.PinnedInfo
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.TranslateConfig
import com.evbevan.app.util.LinkPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references to state owned by the enclosing screen. Several of these holders are also
 * handed to GroupChatItemContent for each row, so a row and the composer act on the same reply,
 * highlight, viewer and playback state.
 */
class GroupChatBody(
    private val groupId: String,
    private val chat: List<StoredMessage>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val group: Group,
    private val transferPct: State<Int?>,
    private val translateMap: State<Map<String, TranslateConfig>>,
    private val context: Context,
    private val player: android.media.MediaPlayer,
    private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val recorder: com.evbevan.app.media.VoiceRecorder,
    private val pinnedMap: State<Map<String, PinnedInfo>>,
    private val highlightId: MutableState<String?>,
    private val searching: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val downloadingId: MutableState<String?>,
    private val playingId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val audioPosMs: MutableIntState,
    private val audioSpeed: MutableFloatState,
    private val viewerGifFile: MutableState<java.io.File?>,
    private val viewerImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    private val viewerMsg: MutableState<StoredMessage?>,
    private val viewerVideo: MutableState<java.io.File?>,
    private val pendingSave: MutableState<ByteArray?>,
    private val deleteMsg: MutableState<StoredMessage?>,
    private val replyTo: MutableState<StoredMessage?>,
    private val tappedMember: MutableState<GroupMember?>,
    private val flashVideo: MutableState<java.io.File?>,
    private val flashImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    private val linkPreview: MutableState<LinkPreview.Preview?>,
    private val dismissedUrl: MutableState<String?>,
    private val editingMsg: MutableState<StoredMessage?>,
    private val input: MutableState<String>,
    private val isRecording: MutableState<Boolean>,
    private val recSeconds: MutableIntState,
    private val micPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val sendingFile: MutableState<Boolean>,
    private val showAttachMenu: MutableState<Boolean>,
    private val docPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val filePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val videoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val videoPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val shareLocPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val flashPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val cameraUri: MutableState<Uri?>,
    private val videoUri: MutableState<Uri?>,
    private val showCreatePoll: MutableState<Boolean>,
    private val showStickerPicker: MutableState<Boolean>,
) {
  // Declared as an operator so the caller can compose the body with body(padding). It reads its
  // state holders on every recomposition, so writes to them here or in the rows redraw it.
  @Composable
      operator fun invoke(padding: PaddingValues) {
        val groupId = groupId
        // imePadding pushes the whole column, and so the composer at its bottom, up above the soft
        // keyboard.
        Column(Modifier.fillMaxSize().padding(padding).imePadding()) {
          PinnedBar(
              pinnedMap.value[groupId]?.takeIf {
                it.expireAt > System.currentTimeMillis()
              },
              EvbevanCore.canPin(groupId),
              onSelect = { id ->
                chat.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let {
                  highlightId.value = id
                  scope.launch { listState.animateScrollToItem(it) }
                }
              },
              onUnpin = {
                EvbevanCore.pinnedFor(groupId)?.let { EvbevanCore.unpinMessage(groupId, it.msgId) }
              })
          // The search needs at least two characters after trimming. For example, " a " trims to
          // "a", length 1, so the normal message list stays on screen.
          if (searching.value && query.value.trim().length >= 2) {
            // The search runs again only when the query text or the chat list instance changes.
            // Any other recomposition reuses the cached results.
            val results =
                remember(query.value, chat) { EvbevanCore.searchMessages(query.value, groupId) }
            SearchResultsList(results) { r ->
              val idx = chat.indexOfFirst { it.id == r.id }
              // Search mode and the query are cleared before scrolling, so the next composition
              // shows the LazyColumn that listState drives. A result missing from chat still
              // closes the search, but the list does not scroll.
              searching.value = false
              query.value = ""
              if (idx >= 0) {
                highlightId.value = r.id
                scope.launch { listState.animateScrollToItem(idx) }
              }
            }
          } else {
            // weight(1f) gives the list all the height left over, which keeps the banners and the
            // composer pinned to the bottom of the column.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                  // Rows are keyed by message id, so each row keeps its state when messages are
                  // inserted above it. LazyColumn throws if two messages in chat share an id.
                  items(chat, key = { it.id }) { m -> ChatItem(m) }
                }
          }
          replyTo.value?.let { rt ->
            Row(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                  Column(Modifier.weight(1f)) {
                    // The header shows Loc.you for outgoing messages. For incoming ones it shows
                    // the sender's name, or the group name when senderName is null.
                    Text(
                        if (rt.outgoing) Loc.you else (rt.senderName ?: group.name),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                    Text(
                        msgPreview(rt),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                  }
                  // Closing the reply banner clears only replyTo; the text already typed stays.
                  IconButton(onClick = { replyTo.value = null }) { Icon(Icons.Default.Close, null) }
                }
          }
          linkPreview.value?.let { lp ->
            Row(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(start = 10.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                  // The base64 thumbnail is decoded once for each distinct image string, not on
                  // every recomposition.
                  val bmp = remember(lp.image) { com.evbevan.app.media.MediaUtils.base64ToImageBitmap(lp.image) }
                  // When decoding gives null, the thumbnail and its spacer are both left out, and
                  // the text column starts at the left padding.
                  if (bmp != null) {
                    androidx.compose.foundation.Image(
                        bmp,
                        null,
                        modifier = Modifier.size(44.dp),
                        contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(10.dp))
                  }
                  Column(Modifier.weight(1f)) {
                    // With no title, the URL is shown twice: in the two-line title slot and in the
                    // one-line URL slot.
                    Text(
                        lp.title ?: lp.url,
                        maxLines = 2,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall)
                    Text(
                        lp.url,
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                  }
                  // Dismissing stores the URL in dismissedUrl as well as clearing the preview.
                  // Sending a message resets dismissedUrl to null again.
                  IconButton(
                      onClick = {
                        dismissedUrl.value = lp.url
                        linkPreview.value = null
                      }) { Icon(Icons.Default.Close, contentDescription = null) }
                }
          }
          editingMsg.value?.let { em ->
            Row(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                  Column(Modifier.weight(1f)) {
                    Text(
                        Loc.editingLabel,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                    Text(
                        em.text ?: "",
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                  }
                  // Cancelling an edit also empties the input field, so the edited text is thrown
                  // away.
                  IconButton(
                      onClick = {
                        editingMsg.value = null
                        input.value = ""
                      }) { Icon(Icons.Default.Close, null) }
                }
          }
          // While recording, the recording bar takes the place of the whole composer row,
          // including the text field.
          if (isRecording.value) {
            RecordingBar(
                seconds = recSeconds.intValue,
                onCancel = {
                  isRecording.value = false
                  recorder.cancel()
                },
                onSend = {
                  sendRecording(
                      recorder,
                      scope,
                      recSeconds,
                      isRecording,
                      replyTo,
                      groupId)
                })
          } else {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
              // During a file transfer, a spinner replaces the attach and sticker buttons. The
              // percentage appears only while transferPct is not null, for example "42%".
              if (sendingFile.value) {
                CircularProgressIndicator(Modifier.size(24.dp).padding(2.dp), strokeWidth = 2.dp)
                transferPct.value?.let { Text("$it%", style = MaterialTheme.typography.labelSmall) }
              } else {
                Box {
                  IconButton(onClick = { showAttachMenu.value = true }) {
                    Icon(Icons.Default.AttachFile, null)
                  }
                  // Every menu item first sets showAttachMenu to false and only then starts its
                  // action, so the menu never stays open over a picker or over a permission
                  // dialog.
                  DropdownMenu(
                      expanded = showAttachMenu.value,
                      onDismissRequest = { showAttachMenu.value = false }) {
                        DropdownMenuItem(
                            text = { Text(Loc.sendFile) },
                            leadingIcon = { Icon(Icons.Default.Description, null) },
                            onClick = {
                              showAttachMenu.value = false
                              docPicker.launch(arrayOf("*/*"))
                            })
                        DropdownMenuItem(
                            text = { Text(Loc.sendGallery) },
                            leadingIcon = { Icon(Icons.Default.Image, null) },
                            onClick = {
                              showAttachMenu.value = false
                              filePicker.launch(PickVisualMediaRequest())
                            })
                        DropdownMenuItem(
                            text = { Text(Loc.sendCamera) },
                            leadingIcon = { Icon(Icons.Default.PhotoCamera, null) },
                            onClick = {
                              showAttachMenu.value = false
                              if (androidx.core.content.ContextCompat.checkSelfPermission(
                                  context, android.Manifest.permission.CAMERA) ==
                                  PackageManager.PERMISSION_GRANTED)
                                  launchCamera(context, groupId, null, { cameraUri.value = it }, cameraLauncher)
                              else cameraPermLauncher.launch(android.Manifest.permission.CAMERA)
                            })
                        DropdownMenuItem(
                            text = { Text(Loc.videoBtn) },
                            leadingIcon = { Icon(Icons.Default.Videocam, null) },
                            onClick = {
                              showAttachMenu.value = false
                              if (androidx.core.content.ContextCompat.checkSelfPermission(
                                  context, android.Manifest.permission.CAMERA) ==
                                  PackageManager.PERMISSION_GRANTED)
                                  launchVideoCapture(context, groupId, null, { videoUri.value = it }, videoLauncher)
                              else videoPermLauncher.launch(android.Manifest.permission.CAMERA)
                            })
                        DropdownMenuItem(
                            text = { Text(Loc.shareLocation) },
                            leadingIcon = { Icon(Icons.Default.LocationOn, null) },
                            onClick = {
                              showAttachMenu.value = false
                              if (androidx.core.content.ContextCompat.checkSelfPermission(
                                  context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                                  PackageManager.PERMISSION_GRANTED)
                                  EvbevanCore.sendCurrentLocation(groupId, null)
                              else shareLocPermLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            })
                        DropdownMenuItem(
                            text = { Text(Loc.createPoll) },
                            onClick = {
                              showAttachMenu.value = false
                              showCreatePoll.value = true
                            })
                        // FlashLabel is passed as the text composable itself instead of being
                        // wrapped in a Text lambda.
                        DropdownMenuItem(
                            text = FlashLabel,
                            onClick = {
                              showAttachMenu.value = false
                              flashPicker.launch(PickVisualMediaRequest())
                            })
                      }
                }
                IconButton(onClick = { showStickerPicker.value = true }) {
                  Icon(Icons.Default.EmojiEmotions, null)
                }
              }
              // A typing notice goes out only when the new text is non-empty and differs from the
              // old value. Clearing the field sends none. There is no throttling here, so each
              // changed keystroke calls notifyTypingGroup.
              OutlinedTextField(
                  value = input.value,
                  onValueChange = { s ->
                    if (s.isNotEmpty() && s != input.value) EvbevanCore.notifyTypingGroup(groupId)
                    input.value = s
                  },
                  modifier = Modifier.weight(1f),
                  placeholder = { Text(Loc.messageHint) },
                  keyboardOptions =
                      androidx.compose.foundation.text.KeyboardOptions(
                          capitalization = KeyboardCapitalization.Sentences),
                  maxLines = 4)
              // The mic button shows only when the input is blank and no edit is in progress.
              // While editing, the send button stays even for blank text, but tapping it then does
              // nothing because the trimmed text is empty.
              val canType = input.value.isNotBlank()
              if (!canType && editingMsg.value == null) {
                IconButton(onClick = { onMicClick(context, micPermLauncher, recorder, groupId, isRecording) }) {
                  Icon(Icons.Default.Mic, null)
                }
              } else {
                IconButton(onClick = {
                  val t = input.value.trim()
                  if (t.isNotEmpty()) {
                    // If an edit is active, let runs the edit, clears editingMsg and yields Unit,
                    // which is non-null, so the elvis branch is skipped. Only when editingMsg is
                    // null does the trimmed text go out as a new message, with the reply id and
                    // link preview attached.
                    editingMsg.value?.let { em -> EvbevanCore.editMessage(em.id, groupId, t); editingMsg.value = null }
                      ?: EvbevanCore.sendGroupText(groupId, t, replyTo.value?.id, linkPreview.value)
                    // After either path, the input, reply target, link preview and dismissedUrl
                    // are all reset, so the next message starts with nothing attached.
                    input.value = ""; replyTo.value = null; linkPreview.value = null; dismissedUrl.value = null
                  }
                }) { Icon(Icons.AutoMirrored.Filled.Send, null, tint = MaterialTheme.colorScheme.primary) }
              }
            }
          }

          // A picked sticker goes out with the current reply id. The reply and the dialog are then
          // cleared, while dismissing the dialog leaves the reply in place.
          if (showStickerPicker.value) StickerPickerDialog(
              onDismiss = {
                showStickerPicker.value = false
              },
              onPick = { item, shortcode ->
                EvbevanCore.sendGroupSticker(groupId,
                    item, replyTo.value?.id, shortcode)
                replyTo.value = null
                showStickerPicker.value = false
              })
        }
      }

  /** One row: [GroupChatItemContent] over the whole chat, at this message. */
  @Composable
  private fun androidx.compose.foundation.lazy.LazyItemScope.ChatItem(m: StoredMessage) {
    // Each row remembers its own GroupChatItemContent, which is rebuilt only when the chat list or
    // group instance changes. The chat list is passed twice, in both the first and the ninth
    // argument positions.
    val row = remember(chat, group) {
      GroupChatItemContent(chat, group, groupId, scope, context, player, saveLauncher, chat, listState, downloadingId, playingId,
          highlightId, audioPaused, audioPosMs, audioSpeed, transferPct, translateMap, viewerGifFile, viewerImage, viewerMsg,
          viewerVideo, pendingSave, deleteMsg, replyTo, tappedMember, flashVideo, flashImage)
    }
    // chat.indexOf(m) finds the position by scanning with equals, so each row walks the list up to
    // its message. It yields -1 if m is no longer in chat.
    row(this, chat.indexOf(m))
  }
}
