package com.evbevan.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Alarm-driven wake-up. About every 15 minutes, while an identity exists and integrated push
 * is on, this starts [EvbevanService], refreshes the core and re-arms the next alarm.
 * An exact alarm is used where it is allowed, otherwise an inexact Doze-aware one.
 */
class WakeupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // goAsync() lets us do the (blocking) core init + reconnect off the main thread
        // within an extended receiver window, instead of doing it inline in onReceive.
        val pending = goAsync()
        // The work runs on a plain thread because init and refresh may block, and onReceive runs
        // on the main thread.
        Thread {
            try {
                EvbevanCore.init(app)
                // When there is no identity or integrated push is off, nothing is re-armed, so the
                // alarm chain stops.
                if (EvbevanCore.identity.value != null && EvbevanCore.integratedPushOn()) {
                    EvbevanService.start(app)
                    EvbevanCore.refresh()
                    // Re-arm the chain only while it is still wanted.
                    schedule(app)
                }
            } catch (_: Throwable) {
                // Best-effort; failures are ignored.
            } finally {
                // finish() runs in finally so the broadcast is always released, even after a
                // failure.
                pending.finish()
            }
        }.start()
    }

    companion object {
        private const val REQUEST = 424244   // stable requestCode so we replace, not stack, pending intents
        private const val INTERVAL_MS = 15 * 60_000L   // delay until the next wake-up

        /**
         * FLAG_UPDATE_CURRENT with the fixed request code makes schedule() replace the earlier
         * alarm and cancel() match it.
         */
        private fun pi(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context, REQUEST,
            Intent(context, WakeupReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        /** Arm (or re-arm) the next wake-up. Safe to call repeatedly. */
        fun schedule(context: Context) {
            try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Wall-clock time matches RTC_WAKEUP; a clock change shifts the wake-up.
                val first = System.currentTimeMillis() + INTERVAL_MS
                // Below Android S exact alarms need no grant; from S on, canScheduleExactAlarms()
                // decides.
                val exact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Doze-aware; exact only if the exact-alarm grant is available.
                    if (exact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, first, pi(context))
                    else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, first, pi(context))
                } else {
                    // Below M there is no while-idle variant, so a plain exact alarm is used.
                    am.setExact(AlarmManager.RTC_WAKEUP, first, pi(context))
                }
            } catch (_: Throwable) { /* best-effort */ }
        }

        /** Disarm the pending wake-up. */
        fun cancel(context: Context) {
            try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.cancel(pi(context))
            } catch (_: Throwable) { /* best-effort */ }
        }
    }
}
