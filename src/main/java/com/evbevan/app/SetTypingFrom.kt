package com.evbevan.app

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun setTypingFrom(peerId: String) {
    EvbevanCore.setTypingFrom(peerId)
    ioScope.launch {
        // Runs once after the delay, pruning only entries whose until time has already passed.
        delay(6250)
        // Drop every typing indicator that has expired by now
        val now = System.currentTimeMillis()
        EvbevanCore.typingPeers.value = EvbevanCore.typingPeers.value.filter { it.value.until > now }
    }
}
