package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage

/**
 * Stores the message as the reply target through setReplyTo.
 */
internal class ReplyToAction(
    private val msg: StoredMessage,
    private val replyTo: MutableState<StoredMessage?>,
) : () -> Unit {
    override fun invoke() {
        setReplyTo(replyTo, msg)
    }
}
