/*
 * Shows a short congratulation block for one PromoFlash: its points with a leading plus sign in
 * fixed green, above a congratulation line taken from Loc.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore

internal class PromoFlashCongrats(private val flash: EvbevanCore.PromoFlash) {
    @Composable
    fun Content() {
            Column(
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The green is a literal colour, so it looks the same in light and dark themes,
                // while the line below follows the colour scheme.
                Text("+${flash.points}", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                // Equal ids give the same hash argument.
                Text(Loc.promoCongrats(flash.id.hashCode()), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelMedium)
            }
        }
}
