package com.evbevan.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat

/** The foreground service: keeps the core and its networking running while no screen shows, under a quiet status notification. */
class EvbevanService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        EvbevanCore.init(applicationContext)
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL, Loc.statusChannelName, NotificationManager.IMPORTANCE_MIN).apply {
            description = Loc.statusChannelDesc
        })
        val n = NotificationCompat.Builder(this, CHANNEL)
            .setContentTitle(Loc.evbevanActive).setContentText(Loc.e2eReceiving)
            .setSmallIcon(R.drawable.ic_stat_evbevan).setOngoing(true).build()
        startForeground(ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        return START_STICKY
    }

    companion object {
        private const val CHANNEL = "evbevan_status"
        private const val ID = 424243

        /** Starts it, or finds it running; a start the system refuses in the background is dropped. */
        fun start(context: Context) {
            runCatching { context.startForegroundService(Intent(context, EvbevanService::class.java)) }
        }
    }
}
