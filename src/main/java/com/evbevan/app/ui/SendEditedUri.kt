package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage

/**
 * Sends an image coming back from the editor to the peer, through [sendUriNow].
 */
suspend fun sendEditedUri(
    edited: Uri,
    replyTo: MutableState<StoredMessage?>,
    sendingFile: MutableState<Boolean>,
    context: Context,
    peerId: String,
) {
    // The edited Uri goes last, after the shared reply and sending state that sendUriNow also
    // receives.
    sendUriNow(replyTo, sendingFile, context, peerId, edited)
}
