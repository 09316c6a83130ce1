/*
 * Shows the localized demote text when the member is already a co-admin and the promote text
 * otherwise, in the medium label typography.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

internal class CoAdminLabel(private val isCoAdmin: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (isCoAdmin) Loc.groupDemote else Loc.groupPromote,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
