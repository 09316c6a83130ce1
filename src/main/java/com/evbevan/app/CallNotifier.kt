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
 * 来电通知：带全屏 intent 的来电提示，附「拒绝」/「接听」按钮。
 */
object CallNotifier {

  /**
   * Used for both notify and cancel. Offsets 1 and 2 give each PendingIntent its own request code,
   * because the launch and answer intents differ only by an extra, which matching ignores.
   */
  private const val NOTIF_ID = 424242

  /** 来电 → 通知（带全屏 intent）。 */
  fun showIncoming(context: Context, name: String) {
    ensureChannel(context)
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

    // 主点击 / contentIntent / 全屏 intent：拉起 MainActivity
    val launchPi = PendingIntent.getActivity(
      context,
      NOTIF_ID,
      Intent(context, MainActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
      ),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // 接听按钮：加 EXTRA 标志告诉 MainActivity 要接听
    val answerPi = PendingIntent.getActivity(
      context,
      NOTIF_ID + 1,
      Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        putExtra(EXTRA_ANSWER_CALL, true)
      },
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // 拒绝按钮：广播给 CallActionReceiver
    val rejectPi = PendingIntent.getBroadcast(
      context,
      NOTIF_ID + 2,
      Intent(context, CallActionReceiver::class.java).apply {
        action = CallActionReceiver.ACTION_REJECT
      },
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // Silent, ongoing and not auto-cancelled: it makes no sound and stays until cancel() runs.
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

    // A failed post is swallowed, so the caller still proceeds.
    runCatching { nm.notify(NOTIF_ID, notification) }
  }

  /** 取消来电通知。 */
  fun cancel(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    runCatching { nm.cancel(NOTIF_ID) }
  }

  private fun ensureChannel(context: Context) {
    // Channels don't exist below API 26; the builder's priority applies instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    // Recreating an existing channel only updates name and description; sound, vibration and
    // importance stay as first created.
    val ch = NotificationChannel(
      CHANNEL,
      Loc.callsChannel,
      NotificationManager.IMPORTANCE_HIGH,
    ).apply {
      description = Loc.callsChannelDesc
      setSound(null, null)
      enableVibration(false)
    }
    nm.createNotificationChannel(ch)
  }

  const val CHANNEL = "evbevan_calls"
  /** 接听按钮带给 MainActivity 的 intent extra。 */
  const val EXTRA_ANSWER_CALL = "evbevan.answer_call"
}
