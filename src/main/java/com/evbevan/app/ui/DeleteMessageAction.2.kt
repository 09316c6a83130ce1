package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

internal class DeleteMessageAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val deleteMsg: MutableState<com.evbevan.app.model.StoredMessage?>
) : () -> Unit {
    /**
     * Only records the message; nothing is deleted by this call itself.
     */
    override fun invoke() { setDeleteMsg(deleteMsg, msg) }
}
