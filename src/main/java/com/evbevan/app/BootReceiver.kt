package com.evbevan.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    // Any failure in init or start is swallowed, so a bad state never crashes the process at boot.
    runCatching {
      EvbevanCore.init(context.applicationContext)
      // 已有身份就恢复服务，并按需重排唤醒alarm（重启清空AlarmManager）。
      if (EvbevanCore.identity.value != null) {
        EvbevanService.start(context.applicationContext)
        // 开机后重排唤醒；FCM模式不排。
        if (EvbevanCore.integratedPushOn()) WakeupReceiver.schedule(context.applicationContext)
      }
    }
  }
}
