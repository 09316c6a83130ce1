/*
 * Reads the other package's state stream in full and imports it, reducing every outcome to a
 * Boolean.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

import com.evbevan.app.EvbevanCore

/** Pull [otherPkg]'s migrated state and import it here. */
internal suspend fun readAndImportMigratedState(context: Context, otherPkg: String): Boolean =
    runCatching {
        // A null stream gives null data, and use closes the stream even if reading throws.
        val data = context.contentResolver
            .openInputStream(Uri.parse("content://$otherPkg.migrate/state"))
            ?.use { it.readBytes() }
        data != null && EvbevanCore.importMigratedState(data).isSuccess
    }.getOrDefault(false)
