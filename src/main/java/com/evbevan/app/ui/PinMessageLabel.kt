package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

/**
 * yaFijado true means the message is already pinned, so the label offers unpinning.
 */
private class PinMessageLabel(private val yaFijado: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (yaFijado) Loc.unpinMessage else Loc.pinMessage
        )
    }
}
