/*
 * Builds the attach dropdown's items as a callable class: the screen constructs it with its
 * launchers, scope, peer and state holders, then invokes it inside the menu's column slot. Each
 * item's click lambda is remembered and first sets showAttachMenu to false. It then does one of
 * four things: launches a picker, hands off to a camera, video or location helper, sets a show
 * flag, or calls EvbevanCore. The live-location item starts or stops depending on liveUntil, and
 * its label pulses with a minutes:seconds countdown. The BTC item and its price label appear only
 * under the wallet condition.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Contact
import kotlinx.coroutines.CoroutineScope

/**
 * The contents of the chat screen's attach dropdown. Every item closes the menu
 * before it acts. The BTC item is only shown when the wallet is enabled, crypto
 * isn't hidden and the contact supports BTC.
 */
internal class AttachMenuContent(
    private val docPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val filePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val videoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val videoPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val peerId: String,
    private val shareLocPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val liveUntil: Long,
    private val showLiveLoc: MutableState<Boolean>,
    private val flashPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showAttachMenu: MutableState<Boolean>,
    private val cameraUri: MutableState<Uri?>,
    private val videoUri: MutableState<Uri?>,
    private val showSchedule: MutableState<Boolean>,
    private val myWallet: State<Boolean>,
    private val myHideCrypto: State<Boolean>,
    private val contact: Contact,
    private val showCoinPicker: MutableState<Boolean>,
) {
    /**
     * The menu item rows, emitted into the `DropdownMenu`'s `ColumnScope` slot.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each handler is wrapped in remember keyed on what it captures, so the same lambda
        // instance is reused across recompositions until one of those keys changes.
        val onDocClick = remember(docPicker) {
            {
                showAttachMenu.value = false
                docPicker.launch(arrayOf("*/*"))   // Android SAF
            }
        }
        DropdownMenuItem(
            text = DocLabel,
            onClick = onDocClick)
        val onFileClick = remember(filePicker) {
            {
                showAttachMenu.value = false
                // This launcher's result type is a list of Uris, so several images and videos can
                // be picked at once, unlike the single-Uri flash picker below.
                filePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            }
        }
        DropdownMenuItem(text = PhotosLabel, onClick = onFileClick)
        val onCameraClick = remember(context, cameraLauncher, cameraPermLauncher) {
            {
                showAttachMenu.value = false
                // Permission checks and capture are left to the onCameraClick helper, which gets
                // both launchers and the cameraUri holder.
                onCameraClick(
                    context = context,
                    cameraPermLauncher = cameraPermLauncher,
                    cameraLauncher = cameraLauncher,
                    cameraUri = cameraUri,
                )
            }
        }
        DropdownMenuItem(text = CameraLabel, onClick = onCameraClick)
        val onVideoClick = remember(context, videoLauncher, videoPermLauncher) {
            {
                showAttachMenu.value = false
                onVideoClick(
                    context = context,
                    videoPermLauncher = videoPermLauncher,
                    videoLauncher = videoLauncher,
                    videoUri = videoUri,
                )
            }
        }
        DropdownMenuItem(text = VideoLabel, onClick = onVideoClick)
        val onLocationClick = remember(context, scope, peerId, shareLocPermLauncher) {
            {
                showAttachMenu.value = false
                // The helper gets the location-permission launcher, the coroutine scope and
                // peerId.
                onSendLocationClick(
                    ctx = context,
                    locPermLauncher = shareLocPermLauncher,
                    scope = scope,
                    peerId = peerId,
                )
            }
        }
        DropdownMenuItem(
            text = LocationLabel,
            onClick = onLocationClick,
        )
        // Live location: stops the running session, or opens the live-location dialog.
        val onLiveLocClick = remember(liveUntil, peerId, showLiveLoc) {
            {
                showAttachMenu.value = false
                // Any positive liveUntil counts as a running session, even one whose end time has
                // passed; zero means none.
                if (liveUntil > 0L) {
                    EvbevanCore.stopLiveLocation(peerId)
                } else {
                    showLiveLoc.value = true
                }
            }
        }
        DropdownMenuItem(
            text = { LiveLocationLabel(liveUntil = liveUntil) },
            onClick = onLiveLocClick,
            leadingIcon = {
                Icon(
                    Icons.Default.LocationOn, contentDescription = null,
                    tint = Evbevan.accentCyan.copy(alpha = 0.8f),
                    modifier = Modifier.size(20.dp)
                )
            }
        )
        // No keys: the lambda is created once for this composition slot and keeps the state
        // holders captured then.
        val onScheduleClick = remember {
            {
                showAttachMenu.value = false
                showSchedule.value = true
            }
        }
        DropdownMenuItem(        // opens the schedule-for-later sheet
            text = ScheduleLabel,
            onClick = onScheduleClick)
        // Flash message: pick a single image or video from the gallery.
        val onFlashClick = remember(flashPicker) {
            {
                showAttachMenu.value = false
                flashPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
            }
        }
        DropdownMenuItem(
            text = FlashLabel,
            onClick = onFlashClick)
        // BTC entry: opens the coin picker and refreshes price and portfolio.
        if (myWallet.value && !myHideCrypto.value && EvbevanCore.contactSupportsBtc(peerId)) {
            // This remember sits inside the if, so it only holds a lambda while the BTC item is
            // shown and is created again if the item reappears.
            val onBtcClick = remember {
                {
                    showAttachMenu.value = false
                    showCoinPicker.value = true
                    // The price and portfolio requests are made after the coin-picker flag is set.
                    EvbevanCore.fetchBtcPrice()
                    EvbevanCore.refreshPortfolio()
                }
            }
            DropdownMenuItem(
                text = { BtcLabel(peer = contact) },
                onClick = onBtcClick)
        }
    }

}

/**
 * The BTC menu-item label, extended with an "avg $X.XX" suffix when an average
 * BTC price is known.
 *
 * @param peer the chat's contact
 */
@Composable
private fun BtcLabel(peer: Contact) {
    // Reads the outer avgBtcPrice value once into a local that shadows it, so the check and the
    // formatting below use the same number.
    val avgBtcPrice = avgBtcPrice
    val base = "BTC Tip"
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(base)
        // Only shown once a price is known.
        if (avgBtcPrice > 0.0) {
            // For an average of 64321.456 this renders "  ·  avg $64321.46"; String.format follows
            // the default locale, so the decimal separator can differ.
            Text(
                "  ·  avg \$${"%.2f".format(avgBtcPrice)}",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF52D17F),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** The live-location menu-item label — a pulsing LIVE chip + remaining time while active. */
@Composable
private fun LiveLocationLabel(liveUntil: Long) {
    val infinite = rememberInfiniteTransition(label = "liveLocLabel")

    // Alpha goes from 1 to 0.25 over 700 ms and then reverses, so one full pulse lasts 1.4 s.
    val dot by infinite.animateFloat(initialValue = 1f, targetValue = 0.25f,
        animationSpec = androidx.compose.animation.core.infiniteRepeatable(androidx.compose.animation.core.tween(700), androidx.compose.animation.core.RepeatMode.Reverse), label = "ldot")
    val active = liveUntil > 0L
    // Remaining milliseconds are turned into whole seconds and floored at zero. For example,
    // liveUntil 125,500 ms ahead gives 125, and an end time already passed gives 0.
    val secsLeft = ((liveUntil - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (active) "Stop live location" else "Send Live Location")
        if (active) {
            Spacer(Modifier.width(8.dp))
            // The alpha is read inside graphicsLayer, so the pulse changes only the layer's
            // drawing and does not recompose the row.
            Text("● LIVE", style = MaterialTheme.typography.labelSmall, color = Color(0xFF00E5FF),
                fontWeight = FontWeight.Black, modifier = Modifier.graphicsLayer { alpha = dot })
            Spacer(Modifier.width(4.dp))
            // With 125 seconds left this shows "2:05"; %02d pads the seconds to two digits.
            Text("${secsLeft / 60}:${"%02d".format(secsLeft % 60)}", style = MaterialTheme.typography.labelSmall, color = Evbevan.textSecondary)
        }
    }
}
