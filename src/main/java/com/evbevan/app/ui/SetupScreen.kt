/*
 * Runs the first-run setup screen, offering five paths: create an identity from a typed name,
 * import an identity file behind a password, link a device, start an identity move, or migrate
 * from the other app flavour. The migration and import flows each keep their state in MutableState
 * holders. The holders are read and written here through delegated vars, and passed whole to
 * runMigration and runBackupImport. Picking a file fills importBytes, which shows the password
 * dialog. Confirming runs the import, and cancelling clears the bytes, which hides the dialog
 * again.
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * First-run screen: create, import, link or move an identity.
 */
@Composable
fun Onboarding() {
    val context = LocalContext.current
    // This scope is tied to the composition, so the work it starts here (file reading and backup
    // import) is cancelled if Onboarding leaves the screen.
    val scope = rememberCoroutineScope()
    var input by remember { mutableStateOf("") }

    // Identity import: the picked file's bytes are held here until the
    // password dialog confirms or cancels.
    val importBytesState = remember { mutableStateOf<ByteArray?>(null) }
    // Each holder is kept as a val so the same object can be passed to runBackupImport, while the
    // delegated vars below read and write that same state locally.
    val importErrorState = remember { mutableStateOf<String?>(null) }
    val importBusyState = remember { mutableStateOf(false) }
    var importBytes by importBytesState
    var importError by importErrorState
    var importBusy by importBusyState

    // Migration banner.
    var migratable by remember { mutableStateOf(false) }
    // As with import, the holders are passed to runMigration and MigrateButtonText rather than
    // their current values.
    val migrateBusyState = remember { mutableStateOf(false) }
    val migrateErrorState = remember { mutableStateOf<String?>(null) }
    var migrateBusy by migrateBusyState
    var migrateError by migrateErrorState

    // Package name of the OTHER flavour of the app, derived from ours.
    // com.dicra.app  <-> com.evbevan.app
    val otherPkg = remember {
        // Any package name other than com.dicra.app maps to com.dicra.app, so com.evbevan.app
        // gives com.dicra.app and com.dicra.app gives com.evbevan.app.
        if (context.packageName == "com.dicra.app") "com.evbevan.app"
        else "com.dicra.app"
    }

    // On first composition, check whether an identity can be migrated
    // from the other flavour.
    LaunchedEffect(Unit) {
        // The check runs on the IO dispatcher once per entry into composition. Until it returns,
        // migratable stays false and the banner is hidden.
        migratable = withContext(Dispatchers.IO) {
            checkMigrationPending(context, otherPkg)
        }
    }

    // Document picker for importing an identity file.
    val importPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            try {
                // If the resolver returns no stream, the safe call yields null, importBytes stays
                // null and no dialog opens.
                importBytes = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }
            } catch (e: Exception) {
                // Opening or reading failures are caught here instead of crashing the picker
                // callback; the dialog opens on no bytes to show the message.
                importError = e.message ?: Loc.couldNotReadFile
                // An empty array still counts as non-null, so the dialog opens to show
                // importError, but its confirm button stays disabled because pendingBytes is
                // empty.
                importBytes = ByteArray(0)
            }
        }
    }

    // The column scrolls vertically so the banner and all buttons stay reachable on short screens.
    // The password dialog is declared after it.
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 96.dp)
        Spacer(Modifier.height(12.dp))
        Text("Dicra", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineMedium)
        Text(
            text = Loc.tagline,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(36.dp))

        // ── Migration banner ───────────────────────────────────────────
        if (migratable) {
            // The card appears only after the background check has set migratable to true.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = Loc.migrateFoundTitle,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = Loc.migrateFoundBody,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The text reads migrateError again inside this branch, so it is only shown
                    // while an error message is set.
                    if (migrateError != null) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = migrateError!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // migrateBusy is set before the launch, and the button is disabled while it is
                    // true, which stops a second tap from starting another migration.
                    Button(
                        onClick = {
                            migrateBusy = true
                            migrateError = null
                            // The core's scope: the import opens Home, and the old app's commit must outlive this screen.
                            EvbevanCore.scope.launch {
                                runMigration(context, otherPkg, migrateErrorState, migrateBusyState)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !migrateBusy,
                    ) {
                        // The whole busy state holder is passed, not its current Boolean.
                        MigrateButtonText(migrateBusyState)
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }

        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(Loc.namePlaceholder) },
            singleLine = true,
        )
        Spacer(Modifier.height(20.dp))
        // The button is disabled for blank input such as "   ", but non-blank input is passed
        // untrimmed, so " Ann " reaches createIdentity with its spaces.
        Button(
            onClick = { EvbevanCore.createIdentity(input, null) },
            modifier = Modifier.fillMaxWidth(),
            enabled = input.isNotBlank(),
        ) {
            Text(Loc.createIdentity)
        }

        Spacer(Modifier.height(12.dp))
        OutlinedButton(
            onClick = { importPicker.launch(arrayOf("*/*")) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(Loc.importIdentityButton)
        }

        Spacer(Modifier.height(12.dp))
        // Device linking and identity moves are handed straight to the core, and this screen keeps
        // no state for them.
        OutlinedButton(onClick = { EvbevanCore.startDeviceLink() }, modifier = Modifier.fillMaxWidth()) {
            Text(Loc.linkExisting)
        }

        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = { EvbevanCore.startIdentityMove() }, modifier = Modifier.fillMaxWidth()) {
            Text(Loc.migrateButton)
        }

        Spacer(Modifier.height(16.dp))
        Text(
            text = Loc.setupInfo,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Password dialog -- shown once `importBytes` is non-null.
    val pendingBytes = importBytes
    // The dialog is shown for any non-null importBytes, including the empty array set after a read
    // failure.
    if (pendingBytes != null) {
        // The password is remembered inside this branch, so it is dropped when the dialog closes
        // and starts empty the next time a file is picked.
        val passwordState = remember { mutableStateOf("") }
        var password by passwordState
        // Tapping outside or pressing back closes the dialog only when no import is running.
        // During an import the request is ignored.
        AlertDialog(
            onDismissRequest = {
                if (!importBusy) {
                    importBytes = null
                    importError = null
                }
            },
            title = { Text(Loc.importPasswordTitle) },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(Loc.passwordLabel) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // This shows read failures from the picker and any message written back
                    // through importErrorState.
                    if (importError != null) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = importError!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // While importBusy is set, a working label replaces nothing else, and both
                    // dialog buttons are disabled.
                    if (importBusy) {
                        Spacer(Modifier.height(6.dp))
                        Text(text = Loc.working, style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        importBusy = true
                        importError = null
                        scope.launch { runBackupImport(pendingBytes, passwordState, importBusyState, importBytesState, importErrorState) }
                    },
                    enabled = !importBusy && password.isNotEmpty() && pendingBytes.isNotEmpty(),
                ) {
                    // The confirm action needs three things: no import running, a non-empty
                    // password, and non-empty bytes. With bytes of length 0 from a failed read, it
                    // stays disabled whatever the password. The launch captures pendingBytes, the
                    // value read at this composition.
                    Text(Loc.importConfirm)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        importBytes = null
                        importError = null
                    },
                    enabled = !importBusy,
                ) {
                    // Cancelling clears the bytes and error together, which hides the dialog. It
                    // is disabled while importBusy is set, like the dismiss request.
                    Text(Loc.importCancel)
                }
            },
        )
    }
}
