package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A conversation's notification was swiped away: while its messages are still unread, it is posted again, silently. */
class NotifKeepReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val convId = intent.getStringExtra("evbevan_keep_conv_id") ?: return
        EvbevanCore.init(context.applicationContext)
        if (EvbevanCore.messages.value.any { it.peerId == convId && !it.outgoing && !it.read }) UnreadNotifier.resync(context.applicationContext)
    }
}
