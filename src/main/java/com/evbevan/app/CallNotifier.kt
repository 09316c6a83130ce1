/*
 * Builds, posts and cancels a single incoming-call notification under a fixed id, first creating a
 * silent high-importance channel on Android O and later. A tap or the full-screen intent opens
 * MainActivity, Answer opens it with EXTRA_ANSWER_CALL set to true, and Reject sends a broadcast
 * to CallActionReceiver. Posting again replaces the notification already shown, since the id never
 * changes.
 */
package com.evbevan.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

/**
 * Incoming-call notification: a call alert with a full-screen intent and "Reject" / "Answer" buttons.
 */
object CallNotifier {

  /**
   * Also the base request code: the three PendingIntents use it plus 0, 1 and 2. Otherwise the two
   * MainActivity intents would match, and FLAG_UPDATE_CURRENT would overwrite one with the other's
   * extras.
   */
  private const val NOTIF_ID = 424242

  /** Incoming call → notification (with a full-screen intent). */
  fun showIncoming(context: Context, name: String) {
    ensureChannel(context)
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

    // Main tap / contentIntent / full-screen intent: brings up MainActivity
    val launchPi = PendingIntent.getActivity(
      context,
      NOTIF_ID,
      Intent(context, MainActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
      ),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // Answer button: an EXTRA flag tells MainActivity to answer
    val answerPi = PendingIntent.getActivity(
      context,
      NOTIF_ID + 1,
      Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Only this extra tells Answer apart from the plain tap intent.
        putExtra(EXTRA_ANSWER_CALL, true)
      },
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // Reject button: a broadcast to CallActionReceiver
    val rejectPi = PendingIntent.getBroadcast(
      context,
      NOTIF_ID + 2,
      Intent(context, CallActionReceiver::class.java).apply {
        // CallActionReceiver returns at once unless the action equals ACTION_REJECT.
        action = CallActionReceiver.ACTION_REJECT
      },
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // Silent to match the channel, ongoing and not auto-cancelled, so it stays until cancel()
    // removes it.
    val notification = NotificationCompat.Builder(context, CHANNEL)
      .setContentTitle(name)
      .setContentText(Loc.callIncoming)
      .setSmallIcon(R.drawable.ic_stat_evbevan)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setCategory(Notification.CATEGORY_CALL)
      .setOngoing(true)
      .setAutoCancel(false)
      .setSilent(true)
      .setContentIntent(launchPi)
      .setFullScreenIntent(launchPi, true)
      .addAction(
        R.drawable.ic_stat_evbevan,
        Loc.callReject,
        rejectPi,
      )
      .addAction(
        R.drawable.ic_stat_evbevan,
        Loc.callAccept,
        answerPi,
      )
      .build()

    // Any exception from notify is swallowed, so the caller never sees a failed post.
    runCatching { nm.notify(NOTIF_ID, notification) }
  }

  /** Cancels the incoming-call notification. */
  fun cancel(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    runCatching { nm.cancel(NOTIF_ID) }
  }

  private fun ensureChannel(context: Context) {
    // Channels exist only from API 26; older versions rely on the builder's priority.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    val ch = NotificationChannel(
      CHANNEL,
      Loc.callsChannel,
      NotificationManager.IMPORTANCE_HIGH,
    ).apply {
      description = Loc.callsChannelDesc
      // No sound or vibration at the channel level, matching setSilent on the notification.
      setSound(null, null)
      enableVibration(false)
    }
    // Runs on every show; creating an existing channel again updates only its name and
    // description.
    nm.createNotificationChannel(ch)
  }

  /**
   * The channel id used by both ensureChannel and the builder; the two must match.
   */
  const val CHANNEL = "evbevan_calls"
  /** The intent extra the Answer button passes to MainActivity. */
  const val EXTRA_ANSWER_CALL = "evbevan.answer_call"
}
