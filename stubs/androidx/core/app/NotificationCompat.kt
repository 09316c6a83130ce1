package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/** Stand-in for androidx.core.app.NotificationCompat (called members only), handing on to the platform's Notification.Builder. */
object NotificationCompat {
    const val PRIORITY_HIGH = 1
    const val PRIORITY_MAX = 2
    const val CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE

    @Suppress("DEPRECATION")
    class Builder(context: Context, channelId: String) {
        private val b = Notification.Builder(context, channelId)
        fun setContentTitle(title: CharSequence?) = apply { b.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { b.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { b.setSmallIcon(icon) }
        fun setPriority(priority: Int) = apply { b.setPriority(priority) }
        fun setCategory(category: String?) = apply { b.setCategory(category) }
        fun setOngoing(ongoing: Boolean) = apply { b.setOngoing(ongoing) }
        fun setAutoCancel(autoCancel: Boolean) = apply { b.setAutoCancel(autoCancel) }
        /** Silent: no sound or vibration of its own, whatever the channel says. */
        fun setSilent(silent: Boolean) = apply { if (silent) b.setSound(null).setVibrate(null).setDefaults(0) }
        fun setContentIntent(intent: PendingIntent?) = apply { b.setContentIntent(intent) }
        fun setFullScreenIntent(intent: PendingIntent?, highPriority: Boolean) = apply { b.setFullScreenIntent(intent, highPriority) }
        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply { b.addAction(icon, title, intent) }
        fun build(): Notification = b.build()
    }
}
