package com.evbevan.app.ui

import androidx.compose.material3.SnackbarHostState
import com.evbevan.app.Loc
import com.evbevan.app.model.Contact
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows a snackbar when a nudge arrives from the peer of the open chat.
 */
internal class ChatScreenNudgeCollector(
    private val peerId: String,
    private val snackbar: SnackbarHostState,
    private val contact: Contact?,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Nudges from any other peer are ignored.
        if (value == peerId) {
            val name = contact?.name ?: ""
            // showSnackbar suspends until the snackbar is dismissed, so the next nudge waits until
            // then.
            snackbar.showSnackbar(Loc.nudgeReceived(name))
        }
    }
}
