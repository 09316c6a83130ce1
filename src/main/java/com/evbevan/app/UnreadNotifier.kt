package com.evbevan.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

import com.evbevan.app.model.StoredMessage
import com.evbevan.app.wallet.Coins

/**
 * Posts / clears ONE status-bar conversation notification per conversation,
 * driven by the persisted `unread` state. Each carries a RemoteInput reply
 * action and a delete intent. Only the conversation given as the alert one
 * rings, muted ones are posted silently; nothing is posted for blocked
 * conversations or when the app is foregrounded.
 */
object UnreadNotifier {
  const val CHANNEL = "evbevan_messages"
  const val EXTRA_OPEN_CONV = "evbevan.open_conv"

  fun preview(m: StoredMessage): String = when {
    m.type == "call" -> "📞 ${Loc.callLogMissed}"
    m.type == "nudge" -> "👋 ${if (m.outgoing) Loc.nudgeLogSent else Loc.nudgeLogReceived(m.senderName)}"
    // A coin gift: show the amount with the coin's badge.
    m.type == "btc_sent" -> coinPreview(m)
    m.type == "text" -> m.text ?: ""
    m.type == "story_reaction" -> (m.text ?: "") + " " + Loc.storyReactionPreview
    m.type == "poll" -> "📊 ${m.text ?: Loc.pollPreview}"
    m.type == "contact" -> "👤 ${m.cardName ?: Loc.contactCardLabel}"
    m.kind == "flash" -> "🕑 " + if (m.fileMime?.startsWith("video/") == true) Loc.flashVideo else Loc.flashPhoto
    m.kind == "audio" -> "🎤 ${Loc.voiceNote}"
    m.kind == "image" -> "🖼️ ${m.fileName ?: Loc.image}"
    m.kind == "video" -> "🎬 ${m.fileName ?: Loc.video}"
    else -> "📎 ${m.fileName ?: Loc.file}"
  }

  private fun coinPreview(m: StoredMessage): String {
    val symbol = m.coinSymbol ?: "BTC"
    val badge = Coins.of(symbol)?.badge ?: "₿"
    val amount = m.btcAmountText?.takeIf { it.isNotBlank() }
      ?: m.coinAmount?.takeIf { it.isNotBlank() }?.let { "$it $symbol" }
      ?: String.format("%.8f BTC", (m.btcSats ?: 0L) / 1e8)
    return "$badge $amount"
  }

  fun ensureChannel(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val ch = NotificationChannel(CHANNEL, Loc.messagesChannel, NotificationManager.IMPORTANCE_HIGH).apply {
      description = Loc.messagesChannelDesc
    }
    nm.createNotificationChannel(ch)
  }

  /** Sync the notification set with current unread state. [alertPeerId] is the
   *  single conversation allowed to ring; others are posted silently (so a
   *  background inbox sync doesn't beep for every chat). */
  fun resync(context: Context, alertPeerId: String? = null) {
    ensureChannel(context)
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val allMsgs = EvbevanCore.messages.value

    for (c in EvbevanCore.contacts.value) {
      val unread = allMsgs.filter { it.peerId == c.peerId && it.groupId == null && !it.outgoing && !it.read }
      postOrCancel(context, nm, c.peerId, c.name, unread, muted = c.muted, blocked = c.blocked,
        alertPeerId = alertPeerId, isGroup = false, locked = EvbevanCore.isChatLocked(c.peerId))
    }
    for (g in EvbevanCore.groups.value) {
      val unread = allMsgs.filter { it.groupId == g.id && !it.outgoing && !it.read }
      postOrCancel(context, nm, g.id, g.name, unread, muted = g.muted, blocked = false,
        alertPeerId = alertPeerId, isGroup = true, locked = EvbevanCore.isChatLocked(g.id))
    }
    runCatching { EvbevanWidget.update(context) }
  }

  private fun postOrCancel(
    ctx: Context, nm: NotificationManager, convId: String, title: String,
    unread: List<StoredMessage>, muted: Boolean, blocked: Boolean,
    alertPeerId: String?, isGroup: Boolean, locked: Boolean = false,
  ) {
    val nid = convId.hashCode()
    if (unread.isEmpty() || blocked) { nm.cancel(nid); return }
    // Never post while the app is in the foreground.
    if (EvbevanCore.appInForeground) return

    val open = Intent(ctx, MainActivity::class.java).apply {
      putExtra(EXTRA_OPEN_CONV, convId); addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    val openPI = PendingIntent.getActivity(ctx, nid, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    val replyInput = RemoteInput.Builder("evbevan_reply_text").setLabel(Loc.replyHint).build()
    val replyIntent = Intent(ctx, ReplyReceiver::class.java).apply {
      putExtra("evbevan_conv_id", convId); putExtra("evbevan_is_group", isGroup)
    }
    val replyPI = PendingIntent.getBroadcast(ctx, nid, replyIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    val replyAction = NotificationCompat.Action.Builder(R.drawable.ic_stat_evbevan, Loc.replyAction, replyPI)
      .addRemoteInput(replyInput).setAllowGeneratedReplies(false).build()

    // The last five unread messages, prefixed with the sender in groups.
    val inbox = NotificationCompat.InboxStyle()
    for (m in unread.takeLast(5)) {
      inbox.addLine(
        if (m.groupId != null && !m.senderName.isNullOrBlank()) "${m.senderName}: ${preview(m)}" else preview(m))
    }

    val keepIntent = Intent(ctx, NotifKeepReceiver::class.java).apply {
      putExtra("evbevan_keep_conv_id", convId)
    }
    val keepPI = PendingIntent.getBroadcast(ctx, nid, keepIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    val builder = NotificationCompat.Builder(ctx, CHANNEL)
      .setContentTitle(title)
      // A locked chat shows no message content, and offers no inline reply.
      .setContentText(if (locked) Loc.chatLockedPreview else preview(unread.last()))
      .apply { if (!locked) setStyle(inbox) }
      .setNumber(unread.size)
      .setSmallIcon(R.drawable.ic_stat_evbevan)
      .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_MESSAGE)
      .setAutoCancel(true).setContentIntent(openPI)
      .apply { if (!locked) addAction(replyAction) }
      .setOngoing(true)
      .setDeleteIntent(keepPI)
      .setSilent(muted || convId != alertPeerId)
      .build()
    nm.notify(nid, builder)
  }

  /** Notifies that a contact is nearby; tapping it opens the app. Not
   *  posted while the app is in the foreground. */
  fun notifyProximity(context: Context, title: String, text: String, key: String) {
    if (EvbevanCore.appInForeground) return
    ensureChannel(context)
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val nid = key.hashCode()
    val open = Intent(context, MainActivity::class.java).apply {
      putExtra(EXTRA_OPEN_CONV, "proximity")
      addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    val pi = PendingIntent.getActivity(context, nid, open,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    val built = NotificationCompat.Builder(context, CHANNEL)
      .setContentTitle(title).setContentText(text)
      .setSmallIcon(R.drawable.ic_stat_evbevan)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setCategory(NotificationCompat.CATEGORY_MESSAGE)
      .setAutoCancel(true).setContentIntent(pi).build()
    nm.notify(nid, built)
  }
}
