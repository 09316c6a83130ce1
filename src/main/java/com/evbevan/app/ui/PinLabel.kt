package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

/**
 * Label of the pin menu button: offers to unpin when the message is already pinned.
 */
class PinLabel(private val pinned: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        // When pinned is true the label offers unpinning, otherwise pinning.
        Text(if (pinned) Loc.unpinMessage else Loc.pinMessage)
    }
}
