/*
 * Exports an encrypted backup and writes it under a time stamp. The outcome goes both into state
 * through mutate and into the observable values, so the two must stay in step.
 */
package com.evbevan.app

import com.evbevan.app.util.AutoBackup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs an automatic encrypted copy (into [treeUri]) + pruning, and updates [autoBackupLastAt] /
 * [autoBackupError].
 */
internal suspend fun EvbevanCore.runAutoBackup(pass: String, now: Long, treeUri: String) {
    runCatching {
        val bytes = exportBackup(pass)
        // The stamp has minute precision, so two runs within the same minute produce the same
        // stamp.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date(now))
        AutoBackup.write(appContext, treeUri, bytes, stamp, state.autoBackupKeep)
    }.onSuccess { saved ->
        if (saved != null) {
            mutate { copy(autoBackupLastAt = now, autoBackupLastError = null) }
            autoBackupLastAt.value = now
            autoBackupError.value = null
        } else {
            // A null result from the write counts as a failure and gets the same "write" code as a
            // thrown error.
            mutate { copy(autoBackupLastError = "write") }
            autoBackupError.value = "write"
        }
    }.onFailure {
        mutate { copy(autoBackupLastError = "write") }
        autoBackupError.value = "write"
    }
}
