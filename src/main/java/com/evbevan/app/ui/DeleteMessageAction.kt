package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import com.evbevan.app.model.StoredMessage

/**
 * Only marks the message for deletion; it removes nothing itself.
 */
internal class DeleteMessageAction(
    private val msg: StoredMessage,
    private val deleteMsg: MutableState<StoredMessage?>,
) : () -> Unit {
    override fun invoke() {
        deleteMsg.value = msg
    }
}
