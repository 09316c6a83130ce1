/*
 * Turns one position of a message list into a chat row by reading items[index] and choosing a
 * bubble from the message's type string. Call, nudge and btc_sent rows get their own log bubbles.
 * Every other type gets a MessageBubble. That bubble is fed the quoted message, found in chat, and
 * per-row flags computed from the shared state holders the caller passes in. It also receives
 * remembered action objects that are handed those same holders, so each row reads and writes one
 * common state. Because invoke reads each holder's value, a change to any of them recomposes the
 * rows that read it.
 */
package com.evbevan.app.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evbevan.app.Loc
import com.evbevan.app.model.Contact
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.TranslateConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one row of the chat list: call, nudge and bitcoin entries get their log
 * bubbles, every other message a [MessageBubble] wired to remembered actions.
 */
class ChatMessageItem(
    private val items: List<StoredMessage>,
    private val contact: Contact,
    private val scope: CoroutineScope,
    private val context: Context,
    private val player: MediaPlayer,
    private val peerId: String,
    private val saveLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val chat: List<StoredMessage>,
    private val listState: LazyListState,
    private val downloadingId: MutableState<String?>,
    private val playingId: MutableState<String?>,
    private val viewerGifFile: MutableState<java.io.File?>,
    private val viewerImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    private val viewerMsg: MutableState<StoredMessage?>,
    private val viewerVideo: MutableState<java.io.File?>,
    private val audioPaused: MutableState<Boolean>,
    private val audioSpeed: MutableFloatState,
    private val audioPosMs: MutableIntState,
    private val pendingSave: MutableState<ByteArray?>,
    private val deleteMsg: MutableState<StoredMessage?>,
    private val replyTo: MutableState<StoredMessage?>,
    private val highlightId: MutableState<String?>,
    private val flashVideo: MutableState<java.io.File?>,
    private val flashImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    private val transferPct: State<Int?>,
    private val translateMap: State<Map<String, TranslateConfig>>,
) {
    /**
     * itemScope is accepted so invoke can be called from a lazy list item, but the body never uses
     * it.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items, or the list lookup throws. Quotes are resolved against chat,
        // a separate list, not against items.
        val m = items[index]
        // The type is matched as an exact string. An unknown or new type falls through to the
        // general MessageBubble branch.
        if (m.type == "call") {
            CallLogBubble(m)
        } else if (m.type == "nudge") {
            NudgeLogBubble(m)
        } else if (m.type == "btc_sent") {
            BtcSentBubble(m, contact.name)
        } else {
            // A reply id that is null, or not found in chat, leaves replied null, so the bubble
            // gets no quoted message.
            val replied = m.replyTo?.let { ri -> chat.firstOrNull { it.id == ri } }
            // The fallback is contact.name whenever replied is null or incoming. For example, a
            // reply to a message missing from chat still gets contact.name here while quoted stays
            // null.
            val replyFrom = if (replied != null && replied.outgoing) Loc.you else contact.name
            // At most one row at a time can match downloadingId, so only that row shows
            // downloading and a transfer percentage.
            val isDownloadingThis = downloadingId.value == m.id
            val isPlayingThis = playingId.value == m.id
            // Each action is remembered against the values it captures, so a row
            // keeps the same callback instances across recompositions.
            val downloadAction = remember(scope, m) {
                OpenImageAction(m, scope, downloadingId, viewerGifFile, viewerImage, viewerMsg)
            }
            val videoAction = remember(scope, context, m) {
                OpenVideoAction(m, scope, downloadingId, context, viewerVideo, viewerMsg)
            }
            val playAction = remember(scope, player, context, peerId, m) {
                PlayAudioAction(m, scope, player, playingId, audioPaused, downloadingId, context, peerId, audioSpeed, audioPosMs)
            }
            val saveAction = remember(scope, saveLauncher, m) {
                SaveFileAction(m, scope, saveLauncher, downloadingId, pendingSave)
            }
            val cancelAction = remember(scope, context, m) {
                OpenFileAction(m, scope, context, downloadingId)
            }
            // These two actions are keyed only on the message, because the holders they write come
            // from the constructor.
            val deleteAction = remember(m) {
                DeleteMessageAction(m, deleteMsg)
            }
            val replyAction = remember(m) {
                ReplyToAction(m, replyTo)
            }
            // chat is a key, so a new chat list rebuilds this action with the current list for the
            // scroll lookup.
            val scrollReplyAction = remember(chat, m, scope, listState) {
                ScrollToReplyAction(chat, m, scope, highlightId, listState)
            }
            val highlight = highlightId.value == m.id
            // This value is true only for the row whose audio is active while audioPaused is set,
            // and it is passed on as audioPaused.
            val playing = isPlayingThis && audioPaused.value
            // Keyed only on player, so these audio actions are built once per row and shared state
            // reaches them only through the holders.
            val togglePlaybackAction = remember(player) {
                StopAudioAction(player, playingId, audioPaused)
            }
            val retryAction = remember(scope, context, m) {
                OpenFlashAction(m, scope, downloadingId, context, flashVideo, flashImage)
            }
            // Rows other than the playing one always report position 0. For example, if row B
            // plays at 4200 ms, row A shows 0.
            val currentPosMs = if (isPlayingThis) audioPosMs.intValue else 0
            // Speed is one shared value, so every row displays the same speed, whether it is
            // playing or not.
            val playback = audioSpeed.floatValue
            val cycleSpeedAction = remember(player) {
                CycleAudioSpeedAction(audioSpeed, playingId, audioPaused, player)
            }
            val seekAction = remember(player) {
                SeekAudioAction(playingId, player, audioPosMs)
            }
            // translateCfg is looked up by peerId rather than per message, so all rows of this
            // chat get the same config, or null when the map has no entry for the peer.
            MessageBubble(
                m = m,
                quoted = replied,
                quotedName = replyFrom,
                downloading = isDownloadingThis,
                playingThis = isPlayingThis,
                onOpenImage = downloadAction,
                onOpenVideo = videoAction,
                onPlayAudio = playAction,
                onSave = saveAction,
                onShare = cancelAction,
                onDelete = deleteAction,
                onReply = replyAction,
                onTapQuote = scrollReplyAction,
                highlighted = highlight,
                audioPaused = playing,
                onPause = togglePlaybackAction,
                onFlash = retryAction,
                audioPos = currentPosMs,
                audioSpeed = playback,
                onSpeedToggle = cycleSpeedAction,
                onSeek = seekAction,
                transferPct = if (isDownloadingThis) transferPct.value else null,
                translateCfg = translateMap.value[peerId],
            )
        }
    }
}
