/*
 * Runs Updater.checkIntegrity in a coroutine when the outlined button is pressed and shows the
 * returned report in an alert dialog. Two remembered states drive the screen: checking swaps the
 * button content between a spinner with a progress label and the normal label with a subtitle, and
 * a non-null report makes the dialog appear. Closing or dismissing the dialog sets report back to
 * null, which removes it. ShaRow lays out each labelled hash line inside the dialog.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import com.evbevan.app.util.Updater
import kotlinx.coroutines.launch

/** Button that checks the installed APK's integrity and shows the result in a dialog. */
@Composable
fun ApkIntegrityButton(modifier: Modifier = Modifier.fillMaxWidth()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null value means no dialog is shown; storing a result is what opens it.
    var report by remember { mutableStateOf<Updater.IntegrityReport?>(null) }
    // Checked at the start of onClick so a tap during a running check does nothing instead of
    // launching a second coroutine.
    var checking by remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = {
            if (checking) return@OutlinedButton
            checking = true
            scope.launch {
                // Both assignments run only after checkIntegrity returns, so the dialog opens as
                // the button returns to its idle look.
                report = Updater.checkIntegrity(context); checking = false
            }
        },
        modifier = modifier,
    ) {
        // The spinner and its 8dp gap are composed only while a check runs.
        if (checking) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Column {
            Text(if (checking) Loc.apkChecking else "\uD83D\uDD0E  ${Loc.apkCheckButton}")
            if (!checking) Text(
                Loc.apkCheckSub,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    report?.let { r ->
        val bad = r.result == Updater.Integrity.MISMATCH
        AlertDialog(
            onDismissRequest = { report = null },
            confirmButton = {
                TextButton({ report = null }) { Text(Loc.apkClose) }
            },
            title = {
                Text(
                    Loc.apkTitle,
                    color = if (bad) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface,
                )
            },
            text = {
                Column {
                    // The when has no else branch, so as an expression it must cover every case of
                    // r.result.
                    Text(
                        when (r.result) {
                            Updater.Integrity.MATCH -> Loc.apkMatch
                            Updater.Integrity.MISMATCH -> Loc.apkMismatch
                            Updater.Integrity.OTHER_VERSION -> Loc.apkOtherVersion
                            Updater.Integrity.UNKNOWN -> Loc.apkUnknown
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (bad) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurface,
                    )
                    Spacer(Modifier.height(12.dp))
                    ShaRow(
                        "${Loc.apkInstalledLabel} (${r.installedVersion})",
                        r.installedSha,
                    )
                    // The published row and its spacer appear only when a published hash exists; a
                    // missing published version shows as a dash.
                    r.publishedSha?.let {
                        Spacer(Modifier.height(6.dp))
                        ShaRow(
                            "${Loc.apkPublishedLabel} (${r.publishedVersion ?: "—"})", it,
                        )
                    }
                }
            },
        )
    }
}

/**
 * A null sha prints as a dash, and the hash uses a monospace font so its characters line up.
 */
@Composable
private fun ShaRow(label: String, sha: String?) {
    Row {
        Column {
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                sha ?: "—",
                style = MaterialTheme.typography.labelSmall,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}
