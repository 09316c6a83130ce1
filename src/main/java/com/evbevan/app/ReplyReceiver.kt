package com.evbevan.app

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A notification's inline reply: the typed text goes to its conversation, which is then read. */
class ReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val text = RemoteInput.getResultsFromIntent(intent)?.getCharSequence("evbevan_reply_text")?.toString()
        val convId = intent.getStringExtra("evbevan_conv_id")
        if (text.isNullOrBlank() || convId == null) return
        EvbevanCore.init(context.applicationContext)
        if (intent.getBooleanExtra("evbevan_is_group", false)) EvbevanCore.sendGroupText(convId, text, null, null)
        else EvbevanCore.sendText(convId, text, null)
        EvbevanCore.markRead(convId)
    }
}
