package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

/** True when [otherPkg] still holds an identity that hasn't been migrated. */
internal suspend fun checkMigrationPending(context: Context, otherPkg: String): Boolean =
    runCatching {
        // Any exception, such as a missing provider, yields false, as does a missing bundle, so
        // nothing counts as pending.
        val r = context.contentResolver.call(
            Uri.parse("content://$otherPkg.migrate"), "ping", null, null)
        r != null && r.getBoolean("hasIdentity") && !r.getBoolean("migrated")
    }.getOrDefault(false)
