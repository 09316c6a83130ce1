package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage

/** Sends the edited URI right away. */
private suspend fun sendEditedUri(
    edited: Uri,
    replyTo: MutableState<StoredMessage?>,
    sendingFile: MutableState<Boolean>,
    context: Context,
    groupId: String,
) = groupChatScreenSendUriNow(
    replyTo = replyTo,
    sendingFile = sendingFile,
    context = context,
    groupId = groupId,
    uri = edited,
)
