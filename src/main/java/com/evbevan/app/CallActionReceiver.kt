/*
 * Handles the Reject button of the incoming-call notification: any other action is ignored, and
 * the core is initialised and the call rejected on a background thread.
 */
package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The "Reject" action of the incoming-call notification. */
class CallActionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != ACTION_REJECT) return
    val app = context.applicationContext
    // The broadcast stays pending until finish() in the finally block, which runs even if init or
    // rejectCall throws.
    val pending = goAsync()
    Thread {
      try {
        EvbevanCore.init(app)
        EvbevanCore.rejectCall()
      } finally {
        pending.finish()
      }
    }.start()
  }

  companion object {
    const val ACTION_REJECT = "com.evbevan.app.CALL_REJECT"
  }
}
