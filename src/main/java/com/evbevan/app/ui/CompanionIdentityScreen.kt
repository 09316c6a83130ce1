/*
 * Renders the companion-mode identity screen, which reads the linked primary and the wallet flag
 * from EvbevanCore and turns button taps into core calls or local dialogs. Backup export runs in
 * order: the dialog checks the passphrase, exportBackup runs on the IO dispatcher, the bytes wait
 * in pendingBackup, and the system create-document picker opens. The picker callback then takes
 * those bytes once, writes them off the main thread and reports the outcome through
 * EvbevanCore.lastError. Logout needs a confirmation dialog first, while resync and the update
 * check act at once.
 */
package com.evbevan.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mirror identity (companion): shows the linked primary identity and allows
 * resyncing, exporting an encrypted backup and logging out after confirmation.
 */
@Composable
fun CompanionIdentityScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsState recomposes the screen on each emission, and a null primary is shown as a dash
    // below.
    val companionPrimary by EvbevanCore.companionPrimary.collectAsState()
    val hasWallet by EvbevanCore.hasWallet.collectAsState()
    // These flags live in remember, so they last across recompositions but are reset if the
    // composable leaves the composition.
    var showBackup by remember { mutableStateOf(false) }
    var confirmLogout by remember { mutableStateOf(false) }
    // Holds the exported bytes between the end of the export and the picker's result, because the
    // launcher callback cannot receive them any other way.
    var pendingBackup by remember { mutableStateOf<ByteArray?>(null) }

    // Writes the pending backup to the document the user chose.
    val backupSaver = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri ->
        val bs = pendingBackup
        // The field is cleared before the uri is checked, so a cancelled picker (null uri) drops
        // the bytes, while the local copy still serves the write.
        pendingBackup = null
        if (uri != null && bs != null) {
            scope.launch(Dispatchers.IO) {
                // runCatching turns any exception from opening or writing the stream into a
                // failure result, so the user gets a message instead of a crash. If
                // openOutputStream returns null, nothing is written, and that is a failure too.
                val result = runCatching {
                    (context.contentResolver.openOutputStream(uri) ?: throw IOException("no stream")).use { out ->
                        out.write(bs)
                    }
                }
                // The same field carries the success message too, so the user sees one message
                // whichever way the write ends.
                EvbevanCore.lastError.value =
                    if (result.isSuccess) Loc.backupSaved else Loc.couldNotDownload
            }
        }
    }

    // The padding comes after verticalScroll, so it scrolls with the content instead of staying
    // fixed around the viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(Loc.companionIdentityTitle, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(Loc.companionMirrorOf, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Text(companionPrimary?.name ?: "—", style = MaterialTheme.typography.titleSmall)
            }
        }
        Text(Loc.companionNotice, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

        HorizontalDivider()

        // Resync is called directly with no confirmation, unlike logout.
        OutlinedButton(
            onClick = { EvbevanCore.resyncCompanion() },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(Loc.resyncFromPrimary) }

        UpdateCheckButton()

        OutlinedButton(
            onClick = { showBackup = true },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(Loc.backupExport) }

        OutlinedButton(
            onClick = { confirmLogout = true },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(Loc.companionLogout) }

        Spacer(Modifier.height(8.dp))
    }

    // The remember calls inside this branch leave the composition when showBackup becomes false,
    // so reopening the dialog starts with empty fields and busy set to false.
    if (showBackup) {
        var pass by remember { mutableStateOf("") }
        var pass2 by remember { mutableStateOf("") }
        var busy by remember { mutableStateOf(false) }
        // While busy, a tap outside or back press is ignored, so the dialog cannot close in the
        // middle of an export.
        AlertDialog(
            onDismissRequest = { if (!busy) showBackup = false },
            confirmButton = {
                TextButton(
                    enabled = !busy && pass.length >= 6 && pass == pass2,
                    onClick = {
                        busy = true
                        scope.launch {
                            // The export runs on the IO dispatcher, and the code that follows
                            // resumes on the scope's own context before it touches Compose state
                            // and launches the picker.
                            val bytes = withContext(Dispatchers.IO) { EvbevanCore.exportBackup(pass) }
                            pendingBackup = bytes
                            busy = false
                            showBackup = false
                            // Locale.US keeps the date digits as plain ASCII on every device, so a
                            // date yields a name like dicra-espejo-20240105.vsb, which the user
                            // can still edit in the picker.
                            val stamp = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
                            backupSaver.launch("dicra-espejo-$stamp.vsb")
                        }
                    },
                ) { Text(Loc.backupCreate) }
            },
            dismissButton = {
                TextButton(enabled = !busy, onClick = { showBackup = false }) { Text(Loc.cancel) }
            },
            title = { Text(Loc.backupExport) },
            text = {
                Column {
                    Text(Loc.companionBackupDesc, style = MaterialTheme.typography.bodySmall)
                    // The warning shows only when the core reports a wallet, since only then does
                    // the backup carry one.
                    if (hasWallet) {
                        Spacer(Modifier.height(8.dp))
                        Text(Loc.backupIncludesWallet, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(pass, { pass = it }, label = { Text(Loc.backupPass) }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(pass2, { pass2 = it }, label = { Text(Loc.backupPassRepeat) }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                    // Only one hint shows at a time, and length is checked first. With pass "abc"
                    // and pass2 "xyz", only the short-passphrase hint appears, and the mismatch
                    // hint appears only once pass is at least six characters long.
                    if (pass.isNotEmpty() && pass.length < 6) {
                        Text(Loc.backupPassShort, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    } else if (pass2.isNotEmpty() && pass != pass2) {
                        Text(Loc.backupPassMismatch, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    }
                    if (busy) {
                        Spacer(Modifier.height(8.dp))
                        Text(Loc.working, style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
        )
    }

    // The confirm button clears the flag before calling logoutCompanion, so the dialog closes
    // whatever state the logout leaves behind.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = {
                TextButton(onClick = { confirmLogout = false; EvbevanCore.logoutCompanion() }) { Text(Loc.companionLogout) }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }) { Text(Loc.cancel) }
            },
            title = { Text(Loc.companionLogout) },
            text = { Text(Loc.companionLogoutConfirmDesc) },
        )
    }
}
