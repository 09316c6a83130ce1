package com.evbevan.app

import kotlinx.coroutines.delay

/** Waits briefly, then refreshes the proximity running state. */
private suspend fun refreshProximityAfterDelay() { delay(1_500); EvbevanCore.refreshProximityRunning() }
