package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

// Opens the captured message when invoked.
internal class ChatMediaSheetOpen(
    private val onOpen: (StoredMessage) -> Unit,
    private val message: StoredMessage,
) : Function0<Unit> {
    /**
     * The message is fixed at construction, so this always opens that one message.
     */
    override fun invoke() = onOpen(message)
}
