/*
 * Renders one chat message as a bubble, plus the centred log lines used for nudges, calls and coin
 * transfers. effectiveKind decides which media branch a file message takes. MessageBubble then
 * picks one content branch in a fixed order before adding the transfer bar, reactions and the
 * time-and-ticks row. Actions go up through callbacks, except that contact lookup, adding a card
 * and translation go through EvbevanCore. The log-line composables all share LogLine's centred
 * pill and differ only in how they build its text.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.addContactFromCard
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.TranslateConfig
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What a file message is shown as; a self-note picture and a sticker are images. */
internal fun effectiveKind(m: StoredMessage): String = when {
    // Checked before the stored kind, so a sticker or an image-typed note is shown as a picture
    // whatever its kind or MIME. Otherwise a stored kind wins, and the MIME type is the last
    // resort, with a missing type looked up as an empty string.
    m.type == "image" || m.sticker -> "image"
    else -> m.kind ?: MediaUtils.kindForMime(m.fileMime.orEmpty())
}

/**
 * One message: the quoted one it answers, its text, card, picture, voice note, flash or file,
 * reactions, time and delivery ticks. A long press hands the message to [onDelete] (the caller's
 * options or selection), a swipe to the right to [onReply].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    m: StoredMessage,
    quoted: StoredMessage?,
    quotedName: String,
    downloading: Boolean,
    playingThis: Boolean,
    senderColorKey: String? = null,
    onOpenImage: () -> Unit = {},
    onOpenVideo: () -> Unit = {},
    onPlayAudio: () -> Unit = {},
    onSave: () -> Unit = {},
    onShare: () -> Unit = {},
    onDelete: () -> Unit = {},
    onReply: () -> Unit = {},
    onSenderTap: () -> Unit = {},
    onTapQuote: () -> Unit = {},
    highlighted: Boolean = false,
    audioPaused: Boolean = false,
    audioPos: Int = 0,
    audioSpeed: Float = 1f,
    onSpeedToggle: () -> Unit = {},
    onSeek: (Float) -> Unit = {},
    onFlash: () -> Unit = {},
    transferPct: Int? = null,
    onPause: () -> Unit = {},
    translateCfg: TranslateConfig? = null,
) {
    // Formatted as 24-hour HH:mm in the default locale and time zone, and recomputed only when the
    // send time changes.
    val time = remember(m.sentAt) { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(m.sentAt)) }
    // Self-note pictures have type "image" and count as files; kind stays null for every other
    // type, so none of the media branches below can match them.
    val isFile = m.type == "file" || m.type == "image"
    val kind = if (isFile) effectiveKind(m) else null
    // Stickers get a transparent bubble background, so they appear as bare images.
    val plain = m.sticker
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp)
            .pointerInput(m.id) {
                // Distance is accumulated over the drag and reset at each drag start. Only a net
                // rightward drag of more than 120 px calls onReply when the finger lifts, so
                // leftward or short drags do nothing.
                var dx = 0f
                detectHorizontalDragGestures(onDragStart = { dx = 0f }, onDragEnd = { if (dx > 120f) onReply() }) { _, d -> dx += d }
            },
        contentAlignment = if (m.outgoing) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // Taps on the bubble do nothing; only a long press acts, calling onDelete.
        Column(
            Modifier.widthIn(max = 300.dp)
                .background(
                    when {
                        // The highlight takes precedence over the sticker and direction colours.
                        highlighted -> MaterialTheme.colorScheme.tertiaryContainer
                        plain -> androidx.compose.ui.graphics.Color.Transparent
                        m.outgoing -> MaterialTheme.colorScheme.primaryContainer
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    },
                    RoundedCornerShape(12.dp),
                )
                .combinedClickable(onClick = {}, onLongClick = onDelete)
                .padding(10.dp),
        ) {
            // The sender line appears only on incoming messages and only when the caller passes a
            // key; its colour comes from the sender id, or from the key itself when the id is
            // missing.
            if (senderColorKey != null && !m.outgoing) {
                Text(senderColorKey, Modifier.clickable(onClick = onSenderTap), color = colorForPeer(m.senderId ?: senderColorKey),
                    style = MaterialTheme.typography.labelMedium)
            }
            // The quote shows the quoted text, else its file name, else a notice when the quoted
            // message wasn't passed or has neither.
            if (m.replyTo != null) {
                Text(
                    quotedName + ": " + (quoted?.text ?: quoted?.fileName ?: Loc.replyUnavailable),
                    Modifier.clickable(onClick = onTapQuote), maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary,
                )
            }
            when {
                // Branches are tried top to bottom and only the first match renders; a contact
                // message without a peer id falls through to the plain-text branch.
                m.type == "contact" && m.cardPeerId != null -> {
                    Text("👤 " + m.cardName.orEmpty())
                    // The add button is offered only on received cards whose peer is not yet a
                    // contact. It fills missing card fields with empty strings and runs in
                    // EvbevanCore's scope rather than one tied to this composition.
                    if (!m.outgoing && EvbevanCore.contact(m.cardPeerId) == null) {
                        TextButton(onClick = {
                            val card = ContactCard(m.cardPeerId, m.cardName.orEmpty(), m.cardX25519.orEmpty(), m.cardEd25519.orEmpty())
                            EvbevanCore.scope.launch { EvbevanCore.addContactFromCard(card) }
                        }) { Text(Loc.addToMyContacts) }
                    }
                }
                kind == "flash" -> when {
                    // A sent flash reads as viewed once anyone is in playedBy, and as pending
                    // before that. A received one can be opened only until it is marked viewed,
                    // and not while downloading.
                    m.outgoing -> Text(if (m.playedBy.isNotEmpty()) Loc.flashViewedLabel else "🕑 " + Loc.flashMedia)
                    m.flashViewed -> Text(Loc.flashViewedLabel)
                    else -> TextButton(onClick = onFlash, enabled = !downloading) { Text(Loc.flashTapToView) }
                }
                kind == "image" || kind == "video" -> {
                    // Decoded once per thumb string; when that fails, the box keeps its minimum
                    // size and shows the file name instead.
                    val thumb = remember(m.thumb) { MediaUtils.base64ToImageBitmap(m.thumb) }
                    Box(
                        Modifier.sizeIn(minWidth = 120.dp, minHeight = 80.dp).clip(RoundedCornerShape(8.dp))
                            .clickable(enabled = !downloading, onClick = if (kind == "video") onOpenVideo else onOpenImage),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (thumb != null) Image(thumb, m.fileName, Modifier.size(200.dp), contentScale = ContentScale.Crop)
                        // A video always gets the play label over its thumbnail, while a picture
                        // with a thumbnail gets no label.
                        Text(if (kind == "video") "▶ " + Loc.video else if (thumb == null) "🖼 " + m.fileName.orEmpty() else "",
                            style = MaterialTheme.typography.labelMedium)
                    }
                    // The save button appears only for messages of type "file" that aren't
                    // stickers, so self-note pictures of type "image" have none.
                    if (!m.sticker && m.type == "file") Row { TextButton(onClick = onSave) { Text(Loc.save) } }
                }
                kind == "audio" -> Row(verticalAlignment = Alignment.CenterVertically) {
                    // Only this note's own playback counts: while another note plays, this one
                    // shows play.
                    val running = playingThis && !audioPaused
                    TextButton(onClick = if (running) onPause else onPlayAudio, enabled = !downloading) {
                        Text(if (running) "⏸" else "▶", Modifier.describe(Loc.playVoiceNote))
                    }
                    // A missing or zero duration becomes 1 ms so the slider range is never empty.
                    // The position is clamped to it, and a note that isn't playing shows 0 with
                    // the slider disabled.
                    val total = (m.durationMs ?: 0L).coerceAtLeast(1L).toFloat()
                    Slider(
                        value = if (playingThis) audioPos.toFloat().coerceAtMost(total) else 0f,
                        onValueChange = onSeek, valueRange = 0f..total, enabled = playingThis, modifier = Modifier.widthIn(max = 140.dp),
                    )
                    // Whole speeds drop the decimal: 1.0 shows "1x" and 1.5 shows "1.5x".
                    TextButton(onClick = onSpeedToggle) { Text("${if (audioSpeed % 1f == 0f) audioSpeed.toInt() else audioSpeed}x") }
                }
                // A file whose kind matched none of the branches above gets its name, an optional
                // size, and save and open buttons, both disabled during download.
                isFile -> {
                    Text("📄 " + m.fileName.orEmpty() + (m.fileSize?.let { "  ·  " + fileSizeText(it) } ?: ""))
                    Row {
                        TextButton(onClick = onSave, enabled = !downloading) { Text(Loc.save) }
                        TextButton(onClick = onShare, enabled = !downloading) { Text(Loc.openWith) }
                    }
                }
                else -> {
                    // Everything that isn't a card or a file lands here; a live location adds a
                    // marker line above its text.
                    if (m.type == "live_loc") Text("● " + Loc.liveLocTitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
                    // The link preview image is decoded once per base64 string and shown only if
                    // decoding succeeds.
                    val link = remember(m.linkImage) { MediaUtils.base64ToImageBitmap(m.linkImage) }
                    if (link != null) Image(link, m.linkTitle, Modifier.size(width = 240.dp, height = 128.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                    Text(m.text.orEmpty())
                    if (m.linkTitle != null) Text(m.linkTitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    // Translation runs only when enabled, and only for received messages with
                    // non-blank text. The result is remembered per message, and the effect fetches
                    // again when the message or config changes. The placeholder shows for as long
                    // as the result is null.
                    if (translateCfg?.enabled == true && !m.outgoing && !m.text.isNullOrBlank()) {
                        var translated by remember(m.id) { mutableStateOf<String?>(null) }
                        LaunchedEffect(m.id, translateCfg) { translated = EvbevanCore.translate(m, translateCfg) }
                        Text("🌐 " + (translated ?: Loc.translating), style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            if (downloading) {
                val pct = transferPct
                // With a known percentage the bar is determinate, so 40 fills 0.4 of it; without
                // one it runs indeterminately.
                if (pct != null) LinearProgressIndicator(progress = { pct / 100f }, Modifier.widthIn(min = 120.dp))
                else LinearProgressIndicator(Modifier.widthIn(min = 120.dp))
            }
            // Only the reaction values are shown, joined by spaces; the map's keys are not.
            if (m.reactions.isNotEmpty()) Text(m.reactions.values.joinToString(" "))
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (m.edited) Text(Loc.editedTag, style = MaterialTheme.typography.labelSmall)
                // The timer mark appears whenever the message has an expiry time.
                if (m.expireAt != null) Text("⏱", style = MaterialTheme.typography.labelSmall)
                Text(time, style = MaterialTheme.typography.labelSmall)
                // Read and delivered both show two ticks and differ only in colour, with read
                // using the primary colour; a sent message shows one tick and anything earlier an
                // ellipsis.
                if (m.outgoing) Text(
                    when { m.read -> "✓✓"; m.delivered -> "✓✓"; m.sent -> "✓"; else -> "…" },
                    style = MaterialTheme.typography.labelSmall,
                    color = if (m.read) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Megabytes keep one decimal in the default locale, and kilobytes are whole by integer division:
 * 1_572_864 gives "1.5 MB", 1536 gives "1 KB" and 1023 gives "1023 B".
 */
private fun fileSizeText(bytes: Long): String = when {
    bytes >= 1_048_576 -> "%.1f MB".format(bytes / 1_048_576.0)
    bytes >= 1024 -> "${bytes / 1024} KB"
    else -> "$bytes B"
}

/** A centred line in the chat for an event rather than a message. */
@Composable
private fun LogLine(text: String) {
    // The box fills the width only to centre the text; the text's own rounded background forms the
    // pill.
    Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
        Text(text, Modifier.background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * A critical-kind entry shows the alert text in either direction; a received nudge names the
 * sender from the contact list, falling back to the stored sender name.
 */
@Composable
fun NudgeLogBubble(m: StoredMessage) = LogLine(
    when {
        m.kind == "critical" -> Loc.criticalAlertText
        m.outgoing -> Loc.nudgeLogSent
        else -> Loc.nudgeLogReceived(EvbevanCore.contact(m.peerId)?.name ?: m.senderName)
    }
)

/**
 * The outcome picks the label, and rejected and unknown outcomes are split by direction. A
 * positive duration adds m:ss, so 125 s gives "2:05", while a zero or missing duration adds
 * nothing.
 */
@Composable
fun CallLogBubble(m: StoredMessage) = LogLine(
    "📞 " + when (m.callOutcome) {
        "missed" -> Loc.callLogMissed
        "no_answer" -> Loc.callLogNoAnswer
        "busy" -> Loc.callLogBusy
        "rejected" -> if (m.outgoing) Loc.callLogRejectedOut else Loc.callLogRejectedIn
        else -> if (m.outgoing) Loc.callLogOutgoing else Loc.callLogIncoming
    } + (m.callDurationSec?.takeIf { it > 0 }?.let { "  ·  %d:%02d".format(it / 60, it % 60) } ?: "")
)

/**
 * The direction picks the wording around the name. The amount is the stored amount text, or else
 * the coin amount and symbol joined by a space, with missing parts left empty.
 */
@Composable
fun BtcSentBubble(m: StoredMessage, name: String) = LogLine(
    (if (m.outgoing) Loc.btcSentLogTo(name) else Loc.btcSentLogIn(name)) + " · " + (m.btcAmountText ?: m.coinAmount.orEmpty() + " " + m.coinSymbol.orEmpty())
)
