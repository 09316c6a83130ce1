package com.evbevan.app

import android.content.Context
import android.content.Intent

/**
 * Thin client speaking the UnifiedPush distributor protocol through its
 * broadcast intents, with no connector library dependency.
 */
object UnifiedPushClient {
  const val ACTION_REGISTER = "org.unifiedpush.android.distributor.REGISTER"
  const val ACTION_UNREGISTER = "org.unifiedpush.android.distributor.UNREGISTER"

  /** Apps answering the distributor register intent. */
  fun distributors(context: Context): List<String> = runCatching {
    val queried = context.packageManager.queryBroadcastReceivers(Intent(ACTION_REGISTER), 0)
    queried.mapNotNull { it.activityInfo?.packageName }.distinct()
  }.getOrDefault(emptyList())

  /** Ask [distributor] to wake us under [token]. */
  fun register(context: Context, distributor: String, token: String) {
    context.sendBroadcast(Intent(ACTION_REGISTER).apply {
      setPackage(distributor)
      putExtra("token", token)
      // Our package is the push application id the distributor wants.
      putExtra("application", context.packageName)
    })
  }

  fun unregister(context: Context, distributor: String, token: String) {
    context.sendBroadcast(Intent(ACTION_UNREGISTER).apply {
      setPackage(distributor)
      putExtra("token", token)
    })
  }
}
