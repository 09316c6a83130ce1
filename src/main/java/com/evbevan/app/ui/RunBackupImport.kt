/*
 * Imports a backup on the IO dispatcher, then clears busy and either drops the held bytes or
 * stores the failure message.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBackupImport(
    bytes: ByteArray,
    pass: MutableState<String>,
    importBusy: MutableState<Boolean>,
    importBytes: MutableState<ByteArray?>,
    importError: MutableState<String?>,
) {
    // Only the import runs on IO; the state writes below resume on the caller's dispatcher.
    val result = withContext(Dispatchers.IO) { importBackupResult(bytes, pass) }
    // Reset before the result is checked, so both outcomes clear it.
    importBusy.value = false
    result.onSuccess {
        importBytes.value = null
        // A restored wallet is reported through lastError.
        if (EvbevanCore.hasWallet.value) {
            EvbevanCore.lastError.value = Loc.backupWalletRestored
        }
    }.onFailure { importError.value = it.message }
}
