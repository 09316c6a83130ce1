package com.evbevan.app

import kotlinx.coroutines.delay

/** Waits briefly, then refreshes the proximity running state. */
internal suspend fun refreshProximityAfterDelay() { delay(1_500); EvbevanCore.refreshProximityRunning() }
