/*
 * Builds the app's root screen as one full-size Box whose children are drawn in order, so later
 * ones paint over earlier ones. The layers are a column holding the optional minimized-call bar
 * above the main surface, then confirmation dialogs for a group invite, a join request and a
 * contact invite, the full-screen call, the promo overlay and two blocking notices. Every layer
 * reads shared StateFlows on EvbevanCore through collectAsState. Each button writes back by
 * calling a core method and, for invites, setting the pending value to null, so the dialog leaves
 * on the next recomposition.
 */
package com.evbevan.app.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import com.evbevan.app.EvbevanCore

/** Top-level host for the main surface, the dialogs and the call UI. */
@Composable
internal fun EvbevanAppContent() {
    // TopStart only places children that set no alignment of their own; the promo overlay
    // overrides it with TopCenter.
    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
        // A null call state hides both the mini bar and the call screen; a non-null one shows
        // exactly one of them, chosen by minimized.
        val callState by EvbevanCore.callState.collectAsState()
        val minimized by EvbevanCore.callMinimized.collectAsState()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Minimized-call bar sits above the main surface.
            callState?.let { if (minimized) CallMiniBar(it) }
            // weight(1f) gives the surface the height left below the mini bar, so the bar pushes
            // the main content down instead of covering it.
            Surface(
                modifier = Modifier.fillMaxWidth().weight(1f),
                color = MaterialTheme.colorScheme.background,
            ) {
                EvbevanApp()
            }
        }

        // Inbound group invite needs explicit confirmation.
        EvbevanCore.pendingGroupInvite.collectAsState().value?.let { inv ->
            val dismissInvite = remember { { EvbevanCore.pendingGroupInvite.value = null } }
            // Join hands the invite to the core and then clears it; Decline and an outside tap
            // only clear it, calling no core method.
            AlertDialog(
                onDismissRequest = dismissInvite,
                confirmButton = {
                    TextButton(onClick = {
                        EvbevanCore.acceptGroupInvite(inv)
                        EvbevanCore.pendingGroupInvite.value = null
                    }) { Text("Join") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        EvbevanCore.pendingGroupInvite.value = null
                    }) { Text("Decline") }
                },
                title = { Text("Group invite") },
                text = { Text("Join “${inv.gname}” in ${inv.admin.rendezvous.joinToString()}?") },
            )
        }

        // Inbound join request needs explicit confirmation.
        EvbevanCore.pendingJoinRequests.collectAsState().value.firstOrNull()?.let { req ->
            val dismiss = remember { { } } // resolve only via the confirm/dismiss buttons
            // Only the first queued request is shown; each button drops it after answering, so the
            // next request, if any, appears on recomposition.
            AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = {
                    TextButton(onClick = { EvbevanCore.acceptJoinRequest(req); EvbevanCore.dropJoinRequest(req) }) { Text("Accept") }
                },
                dismissButton = {
                    TextButton(onClick = { EvbevanCore.rejectJoinRequest(req); EvbevanCore.dropJoinRequest(req) }) { Text("Decline") }
                },
                title = { Text("Verify before accepting") },
                text = { Text("Confirm this code with the person in person. If they see a different code, decline.\n\nCode:\n${req.sas}") },
            )
        }

        // pendingInvite holds a token; the dialog waits until a local identity exists, so a token
        // that arrives earlier stays pending rather than being shown or dropped.
        val pendingInvite by EvbevanCore.pendingInvite.collectAsState()
        val localIdentity by EvbevanCore.identity.collectAsState()
        if (pendingInvite != null && localIdentity != null) {
            // The !! cannot fail because the if just checked the value, and a delegated property
            // can't be smart-cast.
            val token = pendingInvite!!
            // peekInvite runs again only when the token changes, not on every recomposition.
            val card = remember(token) { EvbevanCore.peekInvite(token) }
            // Clearing inside LaunchedEffect keeps the state write out of composition, and keying
            // it on the token makes it run once per unreadable token.
            if (card == null) {
                // Invite that can't be read: drop it.
                LaunchedEffect(token) { EvbevanCore.pendingInvite.value = null }
            } else {
                val dismissInvite = remember { { EvbevanCore.pendingInvite.value = null } }
                AlertDialog(
                    onDismissRequest = dismissInvite,
                    confirmButton = {
                        TextButton(onClick = {
                            EvbevanCore.confirmInvite(token)
                            EvbevanCore.pendingInvite.value = null
                        }) { Text("Add contact") }
                    },
                    dismissButton = {
                        TextButton(onClick = { EvbevanCore.pendingInvite.value = null }) { Text("Discard") }
                    },
                    title = { Text("Add contact?") },
                    text = {
                        Text(buildString {
                            // An empty name is shown as "(no label)".
                            append(card.name.ifEmpty { "(no label)" })
                            append("\n\nNostr user ID:\n")
                            // Only the first 12 characters of each key are shown, then "..."; a
                            // key of 12 characters or fewer still gets the suffix.
                            append(card.ed25519Pub.take(12) + "...")
                            append("\n\nChat user ID:\n")
                            append(card.peerId.take(12) + "...")
                        })
                    },
                )
            }
        }
        // Full-screen call overlay; hidden while minimized.
        callState?.let { if (!minimized) CallScreen(it) }
        // Promo overlay, centered at the top.
        if (EvbevanCore.PROMO_ENABLED) PromoFlashOverlay(Modifier.align(Alignment.TopCenter))
        // Non-dismissible notice that the account is restricted.
        val restrictedAlert by EvbevanCore.restrictedAlert.collectAsState()
        // The dialog stays as long as restrictedAlert is non-null; its only button calls
        // startAppeal, and nothing here clears the value.
        if (restrictedAlert != null) {
            // With both flags false, neither the back button nor an outside tap calls
            // onDismissRequest.
            val nonDismissable = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            AlertDialog(
                onDismissRequest = { }, // no-op: the notice can't be dismissed from outside
                properties = nonDismissable,
                confirmButton = { TextButton(onClick = { EvbevanCore.startAppeal() }) { Text("Request appeal") } },
                title = { Text("Account restricted") },
                text = { Text("Requesting an appeal opens a one-way listener-support request in your browser. Evbevan doesn't contact anyone on your behalf.") },
            )
        }
        // One-time notice telling an upgrading user that their data was migrated from the old app.
        val migrationDone by EvbevanCore.migrationCompletedNotice.collectAsState()
        // Both buttons call acknowledgeMigrationNotice, the only way out of this dialog here.
        if (migrationDone) {
            val context = LocalContext.current
            // Each package id maps to the other one, so the settings link always opens the app
            // that is not running. From "com.dicra.app" it targets "com.evbevan.app", and from any
            // other id it targets "com.dicra.app".
            val oldAppId = if (context.packageName == "com.dicra.app") "com.evbevan.app" else "com.dicra.app"
            val nonDismissable = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            AlertDialog(
                onDismissRequest = { }, // acknowledged via the buttons only
                properties = nonDismissable,
                confirmButton = {
                    TextButton(onClick = {
                        EvbevanCore.acknowledgeMigrationNotice()
                        runCatching {
                            // Uri.fromParts("package", id, null) gives a package:id URI for the
                            // app-details screen. runCatching swallows a failed launch, for
                            // example when no activity handles the intent, and the notice is
                            // already acknowledged by then.
                            context.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", oldAppId, null)),
                            )
                        }
                    }) { Text("View old app") }
                },
                dismissButton = { TextButton(onClick = { EvbevanCore.acknowledgeMigrationNotice() }) { Text("OK") } },
                title = { Text("Your old Evbevan data was migrated") },
                text = {
                    Text(
                        "Your identity, contacts, and chat history were copied into this app from Evbevan's older app (Play Store listing). " +
                            "That older app is no longer maintained — if you had it installed, you can uninstall it whenever you like. " +
                            "All real support now happens inside this app, to paying supporters.",
                    )
                },
            )
        }
    }
}
