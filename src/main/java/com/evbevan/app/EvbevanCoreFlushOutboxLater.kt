/*
 * Waits 1.5 seconds, then flushes the outbox, ignoring any failure.
 */
package com.evbevan.app

import kotlinx.coroutines.delay

internal suspend  fun flushOutboxLater() {
        delay(1_500)
        runCatching { EvbevanCore.flushOutbox() }
    }
