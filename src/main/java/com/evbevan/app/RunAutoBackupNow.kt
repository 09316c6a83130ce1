/*
 * Launches EvbevanCore.runAutoBackup(true) on ioScope without waiting and swallows any exception
 * it throws.
 */
package com.evbevan.app

import kotlinx.coroutines.launch

fun runAutoBackupNow() {
    ioScope.launch { runCatching { EvbevanCore.runAutoBackup(true) } }
}
