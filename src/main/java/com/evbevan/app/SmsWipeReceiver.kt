package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

/**
 * The SMS remote wipe: an SMS reading `*PASSWORD# DELETE ALL`, with the password saved on the
 * identity tab, erases every chat on this phone. Any other text does nothing.
 */
class SmsWipeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        EvbevanCore.init(context.applicationContext)
        // A long SMS arrives in parts; the command is read from the whole text.
        val body = Telephony.Sms.Intents.getMessagesFromIntent(intent).joinToString("") { it?.messageBody.orEmpty() }
        if (isWipeCommand(body, EvbevanCore.smsWipePassword)) EvbevanCore.wipeAllChats()
    }

    companion object {
        /** An empty password disarms the wipe. */
        fun isWipeCommand(body: String, password: String?): Boolean =
            !password.isNullOrEmpty() && body.trim() == "*$password# DELETE ALL"
    }
}
