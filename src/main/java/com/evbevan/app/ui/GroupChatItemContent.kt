/*
 * Renders one row of a lazy group chat list. It takes the message at the given index, sends nudge
 * and poll entries to their own bubbles, and otherwise builds a MessageBubble with a resolved
 * quote and per-message callbacks. Playback, download, viewer, reply, delete and highlight state
 * all live in the MutableState holders passed to the constructor. The callbacks write to these
 * holders and the bubble reads them, so every row built from the same holders shares one playing
 * message, one downloading message and one highlight. Each callback is wrapped in remember, keyed
 * on the message and the collaborators it uses, so it is rebuilt only when those keys change.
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
import com.evbevan.app.model.Group
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.TranslateConfig
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps two lists: items, which the row index reads, and chat, which is searched for quoted
 * parents. A reply therefore shows its quote only when the parent message is present in chat.
 */
internal class GroupChatItemContent(
    private val items: List<StoredMessage>,
    private val group: Group,
    private val groupId: String,
    private val scope: CoroutineScope,
    private val context: Context,
    private val player: MediaPlayer,
    private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val chat: List<StoredMessage>,
    private val listState: LazyListState,
    private val downloadingId: MutableState<String?>,
    private val playingId: MutableState<String?>,
    private val highlightId: MutableState<String?>,
    private val audioPaused: MutableState<Boolean>,
    private val audioPosMs: MutableIntState,
    private val audioSpeed: MutableFloatState,
    private val transferPct: State<Int?>,
    private val translateMap: State<Map<String, TranslateConfig>>,
    private val viewerGifFile: MutableState<File?>,
    private val viewerImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
    private val viewerMsg: MutableState<StoredMessage?>,
    private val viewerVideo: MutableState<File?>,
    private val pendingSave: MutableState<ByteArray?>,
    private val deleteMsg: MutableState<StoredMessage?>,
    private val replyTo: MutableState<StoredMessage?>,
    private val tappedMember: MutableState<com.evbevan.app.model.GroupMember?>,
    private val flashVideo: MutableState<File?>,
    private val flashImage: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
) {
    /**
     * The flags passed to the bubble compare each shared holder with msg.id. Downloading, playing,
     * highlighted, paused, audio position and transfer percent therefore apply only to the
     * matching row, and every other row gets false, 0 or null. Audio speed is the only value shown
     * unfiltered on every row.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must fall inside items, because List.get throws IndexOutOfBoundsException for
        // an out-of-range index.
        val msg = items[index]
        // A nudge is drawn as a log line and returns before any quote lookup or callback setup.
        if (msg.type == "nudge") {
            NudgeLogBubble(msg)
            return
        }
        // A poll also returns early and is drawn from the message together with the group.
        if (msg.type == "poll") return PollBubble(msg, group)
        // Quoted parent message
        val quoted = msg.replyTo?.let { pid -> chat.firstOrNull { it.id == pid } }
        // With no quoted parent, either because there is no replyTo or because the parent is not
        // in chat, the label falls back to the group name. An outgoing parent shows the localized
        // "you" label. Otherwise the parent's sender name is used, and the group name replaces it
        // when that name is null. For example, a reply to your own message is labelled Loc.you.
        val quotedName = when {
            quoted == null -> group.name
            quoted.outgoing -> Loc.you
            else -> quoted.senderName ?: group.name
        }
        // Render bubble
        MessageBubble(
            m = msg,
            quoted = quoted,
            quotedName = quotedName,
            downloading = downloadingId.value == msg.id,
            playingThis = playingId.value == msg.id,
            senderColorKey = msg.senderName,
            onOpenImage = remember(scope, msg) { { openImage(scope, downloadingId, viewerGifFile, viewerImage, viewerMsg, msg) } },
            onOpenVideo = remember(scope, context, msg) { { openVideo(scope, downloadingId, context, viewerVideo, viewerMsg, msg) } },
            onPlayAudio = remember(scope, player, context, groupId, msg) { { playAudio(scope, player, playingId, audioPaused, downloadingId, context, groupId, audioSpeed, audioPosMs, msg) } },
            onSave = remember(scope, saveLauncher, msg) { { saveFile(scope, saveLauncher, downloadingId, pendingSave, msg) } },
            onShare = remember(scope, context, msg) { { openFile(scope, context, downloadingId, msg) } },
            onDelete = remember(msg) { { deleteMsg.value = msg } },
            onReply = remember(msg) { { replyTo.value = msg } },
            onSenderTap = remember(group, msg) { FindMemberAction(group, msg, tappedMember) },
            onTapQuote = remember(chat, msg, scope, listState) { GroupReplyScroller(chat, msg, scope, highlightId, listState) },
            highlighted = highlightId.value == msg.id,
            audioPaused = playingId.value == msg.id && audioPaused.value,
            audioPos = if (playingId.value == msg.id) audioPosMs.intValue else 0,
            audioSpeed = audioSpeed.floatValue,
            onSpeedToggle = remember(player) { { cycleAudioSpeed(audioSpeed, playingId, audioPaused, player) } },
            onSeek = remember(player) { { ms: Float -> seekAudio(playingId, player, audioPosMs, ms) } },
            onFlash = remember(scope, context, msg) { { openFlash(scope, downloadingId, context, flashVideo, flashImage, msg) } },
            transferPct = if (downloadingId.value == msg.id) transferPct.value else null,
            onPause = remember(player) { { stopAudio(player, playingId, audioPaused) } },
            translateCfg = translateMap.value[groupId],
        )
    }
}
