/*
 * Sends each picked URI in list order through sendUriNow, sharing the reply, sending-flag and
 * group state; an empty list sends nothing.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.evbevan.app.model.StoredMessage

internal suspend fun sendFiles(
    uris: List<Uri>,
    replyTo: MutableState<StoredMessage?>,
    sendingFile: MutableState<Boolean>,
    context: Context,
    groupId: String
) {
    for (u in uris) sendUriNow(replyTo, sendingFile, context, groupId, u)
}
