package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage

/**
 * Stores the message as the reply target.
 */
internal class ReplyToAction(
    private val msg: StoredMessage,
    private val replyTo: MutableState<StoredMessage?>,
) : () -> Unit {
    override fun invoke() {
        replyTo.value = msg
    }
}
