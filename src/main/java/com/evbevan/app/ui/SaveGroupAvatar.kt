/*
 * Reads the picked URI fully into memory and, only if that succeeds, stores the bytes as the
 * group's avatar.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

import com.evbevan.app.EvbevanCore

internal suspend fun saveGroupAvatar(
    context: Context,
    uri: Uri,
    groupId: String
) {
    // An exception or a null stream gives null, so the avatar is silently left unchanged.
    val bytes = runCatching {
        context.contentResolver.openInputStream(uri)?.use { ins -> ins.readBytes() }
    }.getOrNull()
    if (bytes != null) {
        EvbevanCore.setGroupAvatar(groupId, bytes)
    }
}
