package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The UnifiedPush broadcast entry point. Dormant between pushes, it is
 * driven by the user's chosen distributor and forwards each event to
 * [EvbevanCore], starting [EvbevanService] when a message arrives for an
 * unlocked session.
 */
class UnifiedPushReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action ?: return
    val token = intent.getStringExtra("token")
    val appContext = context.applicationContext
    // The work below runs off the main thread, so keep the broadcast alive.
    val pending = goAsync()
    Thread {
      runCatching {
        EvbevanCore.init(appContext)
        when (action) {
          "org.unifiedpush.android.connector.NEW_ENDPOINT" -> {
            val endpoint = intent.getStringExtra("endpoint")
            EvbevanCore.onUpNewEndpoint(token, endpoint)
          }
          "org.unifiedpush.android.connector.REGISTRATION_FAILED",
          "org.unifiedpush.android.connector.UNREGISTERED" ->
            EvbevanCore.onUpLost(token)
          "org.unifiedpush.android.connector.MESSAGE" -> {
            // A wake-up: only act when a session exists; otherwise the
            // push is dropped.
            if (EvbevanCore.identity.value != null) {
              EvbevanService.start(appContext)
              EvbevanCore.refresh()
            }
          }
        }
      }
      pending.finish()
    }.start()
  }
}
