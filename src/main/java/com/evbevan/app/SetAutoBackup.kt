package com.evbevan.app

import kotlinx.coroutines.launch

fun setAutoBackup() {
    // Runs off the caller's thread and drops any failure.
    ioScope.launch { runCatching { EvbevanCore.runAutoBackup(true) } }
}
