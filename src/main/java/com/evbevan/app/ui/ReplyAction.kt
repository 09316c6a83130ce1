/*
 * Callback that sets the shared reply target to the captured message when invoked, overwriting any
 * earlier target.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

internal class ReplyAction(
    private val msg: com.evbevan.app.model.StoredMessage,
    private val replyTo: MutableState<com.evbevan.app.model.StoredMessage?>
) : () -> Unit {
    override fun invoke() { replyTo.value = msg }
}
