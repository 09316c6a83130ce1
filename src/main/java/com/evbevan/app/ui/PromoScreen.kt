/*
 * Shows the promo points screen and a short flash overlay, both fed by EvbevanCore StateFlows read
 * with collectAsState, so they redraw when the core publishes new values. PromoScreen uses the
 * server status snapshot when there is one and otherwise falls back to the locally held point
 * counters and fixed defaults, then works out whether redeeming is allowed. Redemption is driven
 * by three shared mutable states (confirm dialog, in-flight flag, outcome), which are handed to
 * helper objects so the button, its label and the dialogs stay in step. When the host is not
 * official, only a reduced notice view is drawn and the function returns early, while
 * PromoFlashOverlay shows each new flash once for a fixed time, keyed by its id.
 */
package com.evbevan.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Divides by 100.0, formats with two decimals through String.format in the default locale, then
 * turns every dot into a comma, e.g. 1250 gives "12.50 €" and then "12,50 €"; if the default
 * locale already writes a comma, there is no dot and the text passes through unchanged.
 */
internal fun formatEuroCents(cents: Int): String =
    "%.2f €".format(cents / 100.0).replace('.', ',')

/**
 * onShowWallet is called only after the result dialog for a queued withdrawal is closed, by its
 * button or by dismissing it.
 */
@Composable
fun PromoScreen(modifier: Modifier = Modifier, onShowWallet: () -> Unit = {}) {
    // Each collected value makes the screen recompose when EvbevanCore emits; the point counters
    // here are only the fallback for when no server status has arrived.
    val promoPoints by EvbevanCore.promoPoints.collectAsState()
    val promoPointsToday by EvbevanCore.promoPointsToday.collectAsState()
    val promoServerStatus by EvbevanCore.promoServerStatus.collectAsState()
    // Picks between the reduced notice layout and the full screen below.
    val promoHostIsOfficial by EvbevanCore.promoHostOfficial.collectAsState()
    // Held as states too, for the confirm button and the label that share them.
    val redeemConfirmState = remember { mutableStateOf(false) }
    // The in-flight state object is passed as a whole to the redeem label and the confirm button,
    // so the button helper's writes show up in the label and in the enabled flags here.
    val redeemInFlightState = remember { mutableStateOf(false) }
    // A null outcome means no result dialog; any non-null value shows one until it is cleared back
    // to null.
    val redeemOutcomeState = remember { mutableStateOf<EvbevanCore.PromoWithdrawOutcome?>(null) }
    // These delegates read and write the same state objects that the helpers get, so there is a
    // single source of truth for each flag.
    var showRedeemConfirm by redeemConfirmState
    val redeemInFlight by redeemInFlightState
    var redeemOutcome by redeemOutcomeState
    // Non-official notice dialog, shown until dismissed.
    var showPromoNotOfficialDialog by remember { mutableStateOf(true) }
    // Handed to the confirm button helper; coroutines started in this scope are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Refresh on entry.
    LaunchedEffect(Unit) { EvbevanCore.refreshPromoStatus() }

    // Server values win field by field. The 375 and 125 defaults only matter while the status is
    // null, and then canRedeem is false anyway, so the 125 only feeds the minimum-amount note.
    val points = promoServerStatus?.points ?: promoPoints
    val pointsToday = promoServerStatus?.pointsToday ?: promoPointsToday
    val dailyCapPts = promoServerStatus?.dailyCapPoints ?: 375
    val minWithdraw = promoServerStatus?.minWithdrawPoints ?: 125
    val withdrawnToday = promoServerStatus?.withdrawnToday ?: false
    // Euro amount for the current points, shown in the balance card and in the confirm dialog
    // text.
    val promoEuro = EvbevanCore.promoEuroCents(points)
    // Needs a server snapshot, enough points and no withdrawal yet today; e.g. 200 points with a
    // minimum of 125 and nothing withdrawn gives true, and a null status gives false whatever the
    // local points are.
    val canRedeem = promoServerStatus != null && points >= minWithdraw && !withdrawnToday
    // Also tints the balance card at 10% alpha.
    val accent = MaterialTheme.colorScheme.primary

    // Non-official host: show a reduced screen plus a notice dialog.
    if (!promoHostIsOfficial) {
        // Reduced layout: title plus two notes, with no balance, progress, redeem button or
        // history.
        Column(
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text(Loc.promoTitle, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(12.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                ),
            ) {
                Text(
                    Loc.promoNotOfficialWalletNote,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(12.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                Text(
                    Loc.promoNotOfficialBalanceNote,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // The flag starts true and is remembered, so the dialog shows on each entry into
        // composition and stays hidden after it is dismissed until the screen is composed again.
        if (showPromoNotOfficialDialog) {
            AlertDialog(
                onDismissRequest = { showPromoNotOfficialDialog = false },
                confirmButton = {
                    TextButton(onClick = { showPromoNotOfficialDialog = false }) {
                        Text(Loc.ok)
                    }
                },
                title = { Text(Loc.promoNotOfficialDialogTitle) },
                text = { Text(Loc.promoNotOfficialDialogMessage) },
            )
        }
        // Returning here also skips the redeem confirm and outcome dialogs below, so neither can
        // appear on a non-official host.
        return
    }

    // Full layout, in order: balance, daily progress, redeem button, earn info, rules, wallet note
    // and withdrawal history.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(Loc.promoTitle, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            Loc.promoIntro,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))

        // Promo balance — highlighted block
        ElevatedCard(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.elevatedCardColors(containerColor = accent.copy(alpha = 0.10f)),
        ) {
            // Gets the resolved points, the accent colour and the euro cents worked out above.
            PromoEarnedContent(points, accent, promoEuro).Content()
        }

        Spacer(Modifier.height(10.dp))

        // Daily progress — counter in words and a continuous bar
        Column(Modifier.fillMaxWidth()) {
            // Fraction of today's cap, clamped to 0..1, e.g. 150 of 375 gives 0.4, and anything at
            // or over the cap shows a full bar.
            LinearProgressIndicator(
                progress = { (pointsToday.toFloat() / dailyCapPts).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().height(6.dp).clipRounded(),
            )
            Spacer(Modifier.height(4.dp))
            Text(
                Loc.promoDailyProgress(pointsToday, dailyCapPts),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        Spacer(Modifier.height(20.dp))

        // Redeem button (always visible, disabled when redeeming is not possible)
        Button(
            onClick = { showRedeemConfirm = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = canRedeem && !redeemInFlight,
        ) {
            // Gets the in-flight state object itself, the same one the confirm button helper
            // writes to.
            PromoRedeemLabel(redeemInFlightState).Content()
        }
        // If withdrawals are done for today and the points still meet the minimum, the daily cap
        // text is shown; in every other blocked case, including no server status yet or a
        // withdrawal today with points under the minimum, the minimum-amount note is shown with
        // minWithdraw converted to euros.
        if (!canRedeem) {
            Spacer(Modifier.height(4.dp))
            Text(
                if (withdrawnToday && points >= minWithdraw)
                    Loc.promoWithdrawDailyCapped
                else
                    Loc.promoWithdrawMinNote(formatEuroCents(EvbevanCore.promoEuroCents(minWithdraw))),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        Spacer(Modifier.height(20.dp))

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(Loc.promoEarnTitle, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                // One earn row: title, a description that takes the spare width, and the amount in
                // the primary colour.
                PromoEarnRow(Loc.promoEarnEventTitle, Loc.promoEarnEventDesc, Loc.promoEarnEventAmount)
            }
        }
        Spacer(Modifier.height(12.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Text(
                Loc.promoRulesBody,
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.height(12.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Text(
                Loc.promoWalletNote,
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

            Spacer(Modifier.height(20.dp))

        // History — read-only.
        // Items are sorted newest first; we show EUR + date + status.
        Text(Loc.promoHistoryTitle, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // With no server status the list is empty, so the empty-history text is shown.
                val items = promoServerStatus?.withdrawals ?: emptyList()
                if (items.isEmpty()) {
                    Text(
                        Loc.promoHistoryEmpty,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // Remembered so the formatter is not rebuilt on every recomposition; it keeps
                    // the default locale from when it was first created and prints day, short
                    // month, four-digit year and 24-hour time.
                    val dateFmt = remember {
                        SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault())
                    }
                    // sortedWith returns a new sorted list, so the server list is left in its
                    // order; dividers go only between rows, never above the first.
                    items.sortedWith(PromoWithdrawalsByTsDescending()).forEachIndexed { idx, item ->
                        if (idx > 0) HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f),
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    formatEuroCents(EvbevanCore.promoEuroCents(item.points)),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Text(
                                    dateFmt.format(Date(item.ts)),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // Status pill on a rounded surfaceVariant background.
                            Box(
                                modifier = Modifier
                                    .background(
                                        MaterialTheme.colorScheme.surfaceVariant,
                                        RoundedCornerShape(50),
                                    )
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                            ) {
                                // Only "paid" and "failed" are matched exactly; any other status
                                // string, including unknown ones, shows as pending.
                                Text(
                                    text = when (item.status) {
                                        "paid" -> Loc.promoHistoryStatusPaid
                                        "failed" -> Loc.promoHistoryStatusFailed
                                        else -> Loc.promoHistoryStatusPending
                                    },
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(40.dp))
    }

    // Redemption confirmation dialog
    if (showRedeemConfirm) {
        // An outside tap is ignored while the withdrawal is in flight, so the dialog cannot close
        // mid-request.
        AlertDialog(
            onDismissRequest = { if (!redeemInFlight) showRedeemConfirm = false },
            // The withdrawal is suspending, so redeemInFlight stays true across the whole call;
            // that keeps the confirm, cancel and outside-tap dismissal disabled.
            confirmButton = { PromoRedeemConfirmButton(scope, redeemInFlightState, redeemOutcomeState, redeemConfirmState)() },
            dismissButton = {
                TextButton(onClick = { showRedeemConfirm = false }, enabled = !redeemInFlight) {
                    Text(Loc.cancel)
                }
            },
            title = { Text(Loc.promoRedeemDialogTitle) },
            text = { Text(Loc.promoRedeemDialogBody(formatEuroCents(promoEuro))) },
        )
    }

    // The when is used as a value, so the compiler forces a branch for every outcome type; only
    // Queued sets the wallet flag, and all other outcomes reuse the redeem button text as their
    // title.
    redeemOutcome?.let { outcome ->
        val (title, body, shouldGoToWallet) = when (outcome) {
            is EvbevanCore.PromoWithdrawOutcome.Queued -> Triple(
                "🎁  " + Loc.promoRedeemedTitle,
                Loc.promoWithdrawRegistered,
                true,
            )
            // Outcomes without data are matched by equality; Queued is matched by type check.
            EvbevanCore.PromoWithdrawOutcome.NotEligible -> Triple(
                Loc.promoRedeemButton,
                Loc.promoWithdrawNotEligible,
                false,
            )
            EvbevanCore.PromoWithdrawOutcome.Capped -> Triple(
                Loc.promoRedeemButton,
                Loc.promoWithdrawCapped,
                false,
            )
            EvbevanCore.PromoWithdrawOutcome.DailyWithdrawCapped -> Triple(
                Loc.promoRedeemButton,
                Loc.promoWithdrawDailyCapped,
                false,
            )
            EvbevanCore.PromoWithdrawOutcome.Error -> Triple(
                Loc.promoRedeemButton,
                Loc.promoWithdrawError,
                false,
            )
        }
        // Both closing paths clear the outcome first, which removes the dialog, and then open the
        // wallet only for a queued withdrawal.
        AlertDialog(
            onDismissRequest = {
                redeemOutcome = null
                if (shouldGoToWallet) onShowWallet()
            },
            confirmButton = {
                TextButton(onClick = {
                    redeemOutcome = null
                    if (shouldGoToWallet) onShowWallet()
                }) { PromoWalletLabel(shouldGoToWallet).Content() }
            },
            title = { Text(title) },
            text = { Text(body) },
        )
    }
}

/**
 * Single row: the title at natural width, the description weighted to fill the middle, and the
 * bold amount pushed to the end.
 */
@Composable
private fun PromoEarnRow(title: String, desc: String, amount: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.width(10.dp))
        Text(desc, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(amount, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
}

/**
 * A 50 percent corner radius rounds the ends fully, giving the progress bar pill-shaped ends.
 */
private fun Modifier.clipRounded(): Modifier = clip(RoundedCornerShape(50))

/** Transient promo-points flash overlay. */
@Composable
fun PromoFlashOverlay(modifier: Modifier = Modifier) {
    // The latest flash published by EvbevanCore, or null when there is none.
    val flash by EvbevanCore.promoFlash.collectAsState()
    // Holds the id last shown, so a flash whose id comes back after the value went null in between
    // is not shown a second time.
    var visibleId by remember { mutableStateOf<String?>(null) }
    var show by remember { mutableStateOf(false) }
    val current = flash

    // Keyed on the id, so a new id cancels a running effect mid-delay, leaving show true, and
    // restarts the 2200 ms timer for the new flash; a null id, or the id already shown, does
    // nothing.
    LaunchedEffect(current?.id) {
        if (current != null && current.id != visibleId) {
            visibleId = current.id
            show = true
            delay(2200)
            show = false
        }
    }

    // Also hidden as soon as the flash becomes null, with a fade-out; it enters by fading in and
    // sliding down from above its own height.
    AnimatedVisibility(
        visible = show && current != null,
        modifier = modifier.padding(top = 32.dp),
        enter = fadeIn() + slideInVertically(initialOffsetY = { -it }),
        exit = fadeOut(),
    ) {
        // Content can recompose during the exit animation after the flash was cleared, so a null
        // value leaves the card empty instead of failing.
        val f = current ?: return@AnimatedVisibility
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        ) {
            // Gets the non-null flash captured just above.
            PromoFlashCongrats(f).Content()
        }
    }
}
