/*
 * Passes backup bytes and pass's current value to EvbevanCore.importBackup, returning its Result.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.EvbevanCore

internal suspend fun importBackupResult(bytes: ByteArray, pass: MutableState<String>): Result<Unit> =
    EvbevanCore.importBackup(bytes, pass.value)
