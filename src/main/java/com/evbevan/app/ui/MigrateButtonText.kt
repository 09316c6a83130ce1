/*
 * Labels the migrate button, showing the importing text while migrateBusy is true; reading the
 * state makes Compose redraw the label when it flips.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evbevan.app.Loc

@Composable
internal fun RowScope.MigrateButtonText(migrateBusy: MutableState<Boolean>) {
    Text(if (migrateBusy.value) Loc.migrateImporting else Loc.migrateImportButton)
}
