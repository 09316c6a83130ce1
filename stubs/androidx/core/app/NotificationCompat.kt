package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/** Stand-in for androidx.core.app.NotificationCompat (called members only): builds the platform's own Notification. */
object NotificationCompat {
    const val PRIORITY_HIGH = 1
    const val CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE

    class Builder(context: Context, channelId: String) {
        private val b = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence?) = apply { b.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { b.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { b.setSmallIcon(icon) }
        @Suppress("DEPRECATION")
        fun setPriority(priority: Int) = apply { b.setPriority(priority) }
        fun setCategory(category: String?) = apply { b.setCategory(category) }
        fun setAutoCancel(autoCancel: Boolean) = apply { b.setAutoCancel(autoCancel) }
        fun setContentIntent(intent: PendingIntent?) = apply { b.setContentIntent(intent) }
        fun build(): Notification = b.build()
    }
}
