/*
 * Builds a button label that switches between a small progress spinner and the gift-prefixed
 * redeem text, based on a shared flag that the caller owns.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc

internal class PromoRedeemLabel(private val redeeming: MutableState<Boolean>) {
    @Composable
    fun Content() {
                // Reading the state here subscribes this composable, so flipping the flag
                // recomposes it.
                if (redeeming.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("🎁  ${Loc.promoRedeemButton}")
                }
            }
}
