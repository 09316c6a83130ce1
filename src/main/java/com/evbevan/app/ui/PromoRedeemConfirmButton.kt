/*
 * Renders the confirm button of the promo dialog, which redeems the promo in the given scope and
 * writes the outcome into state the caller holds. The busy flag is set before the coroutine starts
 * and disables the button, so it stays disabled until the withdrawal returns.
 */
package com.evbevan.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evbevan.app.R
import com.evbevan.app.EvbevanCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Local lambda of [PromoScreen]: redeems the promo, stores the result and closes
 * the confirmation dialog.
 */
internal class PromoRedeemConfirmButton(
    private val redeemScope: CoroutineScope,
    private val redeeming: androidx.compose.runtime.MutableState<Boolean>,
    private val redeemResult: androidx.compose.runtime.MutableState<EvbevanCore.PromoWithdrawOutcome?>,
    private val showRedeemConfirm: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                redeeming.value = true
                redeemScope.launch {
                    // The busy flag and the dialog change only after this call returns, so the
                    // outcome is stored before both are reset.
                    redeemResult.value = EvbevanCore.withdrawPromo()
                    redeeming.value = false
                    showRedeemConfirm.value = false
                }
            },
            enabled = !redeeming.value
        ) { Text(stringResource(R.string.promo_confirm)) }
    }
}
