/*
 * Calls "commit" on the other package's migrate provider, catching any exception into a failed
 * Result.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle

internal suspend fun commitMigration(context: Context, otherPkg: String): Result<Bundle?> =
    runCatching {
        context.contentResolver.call(
            Uri.parse("content://$otherPkg.migrate"), "commit", null, null)
    }
