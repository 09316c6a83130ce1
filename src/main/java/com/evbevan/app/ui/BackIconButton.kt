/*
 * Renders a back-arrow icon button that calls onBack when tapped, with "Volver" as the icon's
 * description.
 */
package com.evbevan.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconButton(onBack: () -> Unit) {
    // The auto-mirrored arrow flips direction in right-to-left layouts.
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver") },
    )
}
