/*
 * Picks the button caption: the wallet title when the action goes to the wallet, otherwise the
 * close text.
 */
package com.evbevan.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc

internal class PromoWalletLabel(private val goToWallet: Boolean) {
    @Composable
    fun Content() {
            Text(if (goToWallet) Loc.walletTitle else Loc.close)
        }
}
