package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

/**
 * pinned true means the message is already pinned, so the label offers unpinning.
 */
private class PinMessageLabel(private val pinned: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (pinned) Loc.unpinMessage else Loc.pinMessage
        )
    }
}
