package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    // Any failure in init or start is swallowed, so a bad state never crashes the process at boot.
    runCatching {
      EvbevanCore.init(context.applicationContext)
      // With an identity, restart the service and re-arm the wake-up alarm if needed (a reboot clears AlarmManager).
      if (EvbevanCore.identity.value != null) {
        EvbevanService.start(context.applicationContext)
        // Re-arm the wake-up after boot; not in FCM mode.
        if (EvbevanCore.integratedPushOn()) WakeupReceiver.schedule(context.applicationContext)
      }
    }
  }
}
