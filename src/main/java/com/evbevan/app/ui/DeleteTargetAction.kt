package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.model.StoredMessage

/** Stores the message as the one to delete. */
class DeleteTargetAction(
    private val m: StoredMessage,
    private val deleteMsg: MutableState<StoredMessage?>,
) : () -> Unit {

    /**
     * Only marks the target; nothing is deleted here, and a later call replaces any earlier
     * target.
     */
    override fun invoke() {
        deleteMsg.value = m
    }
}
