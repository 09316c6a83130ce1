/*
 * Imports the other package's state on the IO dispatcher and commits only if that import
 * succeeded, otherwise setting the failure message.
 */
package com.evbevan.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.evbevan.app.Loc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runMigration(
    context: Context,
    otherPkg: String,
    migrateError: MutableState<String?>,
    migrateBusy: MutableState<Boolean>,
) {
    val ok = withContext(Dispatchers.IO) { readAndImportMigratedState(context, otherPkg) }
    if (ok) withContext(Dispatchers.IO) { commitMigration(context, otherPkg) }
    else migrateError.value = Loc.migrateImportFailed
    // Reached on both branches, so busy clears after the import and any commit.
    migrateBusy.value = false
}
