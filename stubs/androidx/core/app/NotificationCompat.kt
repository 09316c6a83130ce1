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
        /** Silent: no sound or vibration of its own, whatever the channel says; as a group child that only the (absent) summary may alert. */
        fun setSilent(silent: Boolean) = apply {
            if (silent) b.setSound(null).setVibrate(null).setDefaults(0).setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY)
        }
        fun setContentIntent(intent: PendingIntent?) = apply { b.setContentIntent(intent) }
        fun setFullScreenIntent(intent: PendingIntent?, highPriority: Boolean) = apply { b.setFullScreenIntent(intent, highPriority) }
        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply { b.addAction(icon, title, intent) }
        fun addAction(action: Action) = apply { b.addAction(action.platform) }
        fun setStyle(style: InboxStyle) = apply { b.setStyle(style.platform) }
        fun setNumber(number: Int) = apply { b.setNumber(number) }
        fun setDeleteIntent(intent: PendingIntent?) = apply { b.setDeleteIntent(intent) }
        fun build(): Notification = b.build()
    }

    class Action private constructor(internal val platform: Notification.Action) {
        @Suppress("DEPRECATION")
        class Builder(icon: Int, title: CharSequence?, intent: PendingIntent?) {
            private val b = Notification.Action.Builder(icon, title, intent)
            fun addRemoteInput(input: RemoteInput) = apply { b.addRemoteInput(input.platform) }
            fun setAllowGeneratedReplies(allow: Boolean) = apply { b.setAllowGeneratedReplies(allow) }
            fun build() = Action(b.build())
        }
    }

    class InboxStyle {
        internal val platform = Notification.InboxStyle()
        fun addLine(line: CharSequence?) = apply { platform.addLine(line) }
    }
}
