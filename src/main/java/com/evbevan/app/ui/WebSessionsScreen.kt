/*
 * Shows the web sessions held in EvbevanCore, links new ones from a scanned QR code and revokes
 * them after a confirmation. The session list is collected as Compose state, so the screen redraws
 * whenever the core publishes a new list. A scan result string is passed to
 * EvbevanCore.linkWebSession, and both its success text and its failure message are written to
 * EvbevanCore.lastError. Revoking takes two steps: a card's button stores the pair id in local
 * state, which opens the dialog, and only the dialog's confirm button calls revokeWebSession.
 */
package com.evbevan.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.WebSession
import java.text.DateFormat
import java.util.Date

/**
 * Lists linked web sessions and lets the user revoke them.
 *
 * Linking flow:
 *  - Scanning the QR shown on the web app links the session directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebSessionsScreen(modifier: Modifier = Modifier, onBack: () -> Unit) {
    val sessions by EvbevanCore.webSessions.collectAsState()
    // Holds the pairId awaiting confirmation; null means no dialog is shown.
    var confirmRevoke by remember { mutableStateOf<String?>(null) }

    // A null result, as when the user cancels the scanner, ends the callback without calling the
    // core.
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { r ->
        val raw = r.contents ?: return@rememberLauncherForActivityResult
        // Success and failure both go through lastError, so one channel reports either outcome; on
        // failure the exception message is shown as is.
        EvbevanCore.linkWebSession(raw).fold(
            onSuccess = { ok -> EvbevanCore.lastError.value = Loc.webLinked(ok) },
            onFailure = { EvbevanCore.lastError.value = it.message }
        )
    }

    // The scaffold padding comes before the scroll so content stays below the top bar; the 20 dp
    // padding after the scroll sits inside the scrolling content.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(Loc.webSessions) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = Loc.back) } }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(Loc.webSessionsInfo, style = MaterialTheme.typography.bodyMedium)

            Text(Loc.webSecurityNote, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)

            Button(onClick = {
                val opts = ScanOptions().apply {
                    // Only QR codes are decoded, so other barcode types in view are ignored.
                    setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    setPrompt(Loc.webScanPrompt)
                    // The scan is silent and the scanner may rotate with the device.
                    setBeepEnabled(false); setOrientationLocked(false)
                }
                scanLauncher.launch(opts)
            }, modifier = Modifier.fillMaxWidth()) { Text(Loc.webScan) }

            Text(Loc.webSessionsListTitle, color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium)
            // On an empty list only this placeholder shows, because the loop below draws nothing.
            if (sessions.isEmpty()) Text(Loc.webNoSessions, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            // Sorts a fresh copy on each recomposition, newest first: linkedAt values 1000 and
            // 2000 are drawn as 2000, then 1000.
            sessions.sortedByDescending { it.linkedAt }.forEach { ws ->
                Card {
                    Column(Modifier.padding(12.dp)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            // The weighted spacer takes the free width, pushing the revoke button
                            // to the right edge.
                            Text(ws.machineName, style = MaterialTheme.typography.titleMedium); Spacer(Modifier.weight(1f))
                            // Only records which session to revoke; nothing is removed until the
                            // dialog is confirmed.
                            TextButton(onClick = { confirmRevoke = ws.pairId }) { Text(Loc.webRevoke) }
                        }
                        // linkedAt is read as epoch milliseconds and shown in the device locale
                        // and time zone.
                        Text(Loc.webLinkedAt + " " + formatLocalStamp(ws.linkedAt), style = MaterialTheme.typography.bodySmall)
                        Text(ws.origin, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // Because of spacedBy, this spacer adds one more 14 dp gap below the last card.
            Spacer(Modifier.width(1.dp))
        }
    }

    // The state is cleared before revokeWebSession runs, so the dialog closes even if the list
    // updates later; dismissing or cancelling clears the state and revokes nothing.
    confirmRevoke?.let { pairId ->
        AlertDialog(
            onDismissRequest = { confirmRevoke = null },
            title = { Text(Loc.webRevoke) },
            text = { Text(Loc.webRevokeDialogBody) },
            confirmButton = { TextButton(onClick = { confirmRevoke = null; EvbevanCore.revokeWebSession(pairId) }) { Text(Loc.webRevoke) } },
            dismissButton = { TextButton(onClick = { confirmRevoke = null }) { Text(Loc.cancel) } }
        )
    }
}

/** A moment as the phone's locale writes a short date and time. */
internal fun formatLocalStamp(ms: Long): String = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(ms))
