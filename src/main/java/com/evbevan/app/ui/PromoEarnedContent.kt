/*
 * Renders a centred summary of earned promo points: a caption, the point total in large bold teal,
 * a translucent teal pill with the approximate euro value, and a small caption beneath. The three
 * constructor values are fixed for the instance, and Content reads them on each composition, so a
 * changed total needs a new instance. Loc supplies the captions, and formatEuroCents turns the
 * cents into the pill's text.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc

/**
 * points and cents are shown side by side, and nothing here derives one from the other, so the
 * caller must keep them consistent.
 */
internal class PromoEarnedContent(
    private val points: Int,
    private val teal: Color,
    private val cents: Int
) {
    @Composable
    fun Content() {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        Loc.promoPointsLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        points.toString(),
                        color = teal,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displayMedium
                    )
                    Spacer(Modifier.height(10.dp))
                    // Background comes before padding in the chain, so the 15% alpha tint fills
                    // the padded area behind the text. RoundedCornerShape(50) means 50 percent
                    // corners, which gives the pill fully round ends.
                    Box(
                        modifier = Modifier
                            .background(teal.copy(alpha = 0.15f), RoundedCornerShape(50))
                            .padding(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        Text(
                            "≈ ${formatEuroCents(cents)}",
                            color = teal,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        Loc.promoEuroLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
}
