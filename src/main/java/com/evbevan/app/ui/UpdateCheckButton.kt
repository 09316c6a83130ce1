/*
 * Shows a button that checks for a newer app build, offers it in a dialog, downloads the APK and
 * passes it to the system installer. A silent check at first composition stores any newer build in
 * pending, which makes the button pulse and lets a click open the dialog without checking again.
 * Otherwise a click runs a fresh check that sets either info, which opens the update dialog, or
 * upToDate, which opens a short confirmation. The checking and downloading flags block repeat
 * clicks and dialog dismissal while work runs, and failures are reported by writing a localized
 * message to EvbevanCore.lastError.
 */
package com.evbevan.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.evbevan.app.BuildConfig
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.util.Updater
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun UpdateCheckButton(
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flag survives recomposition. checking and downloading are cleared in finally blocks, so
    // a failed check or download does not leave the button blocked.
    var checking by remember { mutableStateOf(false) }
    var info by remember { mutableStateOf<Updater.UpdateInfo?>(null) }
    var upToDate by remember { mutableStateOf(false) }
    var downloading by remember { mutableStateOf(false) }

    // An update found by the check at launch is kept here,
    // and the button lights up to signal it.
    var pending by remember { mutableStateOf<Updater.UpdateInfo?>(null) }
    LaunchedEffect(Unit) {
        // runCatching makes a failure here silent, unlike the click path, which reports errors. A
        // build with an equal or lower versionCode leaves pending null.
        runCatching { Updater.check() }.getOrNull()?.let {
            if (it.versionCode > Updater.myVersionCode(context)) pending = it
        }
    }
    // In this code pending is set only by the launch check and never cleared, so the glow stays on
    // after the dialog is dismissed.
    val glow = pending != null
    // Slow pulse between two opacities, only while an update is waiting.
    val glowAlpha = if (glow) {
        // glowAlpha swings from 0.15 to 1. The fill alpha then runs from 0.05+0.15*0.15=0.0725 to
        // 0.2, and the border alpha runs from 0.35+0.65*0.15≈0.45 to 1.0.
        rememberInfiniteTransition(label = "updateGlow").animateFloat(
            initialValue = 0.15f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1100, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "updateGlowAlpha",
        ).value
    } else 0f
    val accent = MaterialTheme.colorScheme.primary

    OutlinedButton(
        onClick = {
            if (checking || downloading) return@OutlinedButton
            // An update has already been found: the dialog opens directly
            // instead of checking again.
            pending?.let { info = it; return@OutlinedButton }
            checking = true
            scope.launch {
                try {
                    val r = Updater.check()
                    // An equal versionCode counts as up to date. For example, installed 42 and
                    // remote 42 opens the up-to-date dialog.
                    if (r.versionCode > Updater.myVersionCode(context)) info = r else upToDate = true
                } catch (e: Exception) {
                    // Any exception from the check, network or parsing, ends up as this one
                    // generic message.
                    EvbevanCore.lastError.value = Loc.updateCheckFailed
                } finally {
                    checking = false
                }
            }
        },
        modifier = modifier,
        colors = if (glow) ButtonDefaults.outlinedButtonColors(
            containerColor = accent.copy(alpha = 0.05f + 0.15f * glowAlpha),
            contentColor = accent,
        ) else ButtonDefaults.outlinedButtonColors(),
        border = if (glow) BorderStroke(2.dp, accent.copy(alpha = 0.35f + 0.65f * glowAlpha))
                 else ButtonDefaults.outlinedButtonBorder,
    ) {
        Text(
            when {
                checking -> Loc.checkingUpdate
                // glow is true only when pending is non-null, so the assertion holds in this
                // branch.
                glow -> Loc.updateReadyButton(pending!!.versionName)
                else -> Loc.checkUpdates
            },
            fontWeight = if (glow) FontWeight.Bold else null,
        )
    }

    if (upToDate) {
        AlertDialog(
            onDismissRequest = { upToDate = false },
            confirmButton = { TextButton(onClick = { upToDate = false }) { Text("OK") } },
            title = { Text(Loc.upToDate) },
            text = { Text(Loc.upToDateBody(BuildConfig.VERSION_NAME)) },
        )
    }

    info?.let { u ->
        AlertDialog(
            onDismissRequest = { if (!downloading) info = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        downloading = true
                        scope.launch {
                            try {
                                // Before Android N: no `shared/` and no FileProvider,
                                // so a `file://` URI made readable is passed.
                                val legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                                // If external cache storage is unavailable, externalCacheDir is
                                // null and the internal cache is used instead.
                                val dir = if (legacy) context.externalCacheDir ?: context.cacheDir
                                          else File(context.cacheDir, "shared")
                                val apk = Updater.download(u, dir)
                                // The installer runs in another process, so it needs either a
                                // world-readable file behind a file URI or a content URI with a
                                // read grant.
                                val uri = if (legacy) {
                                    // ownerOnly false makes the file readable by every app, so the
                                    // installer can open it through the file URI.
                                    apk.setReadable(true, /* ownerOnly = */ false)
                                    Uri.fromFile(apk)
                                } else FileProvider.getUriForFile(
                                    context, context.packageName + ".fileprovider", apk,
                                )
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW).apply {
                                        setDataAndType(uri, "application/vnd.android.package-archive")
                                        // The flag grants the installer temporary read access to
                                        // the FileProvider content URI.
                                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                )
                                // info is cleared only after the installer starts, so a failed
                                // download leaves the dialog open for another try.
                                info = null
                            } catch (e: SecurityException) {
                                // This catch must come before the general Exception catch, because
                                // SecurityException is a subclass and would otherwise never reach
                                // here. A SecurityException from any step is reported as a
                                // corrupted update.
                                EvbevanCore.lastError.value = Loc.updateCorrupted
                            } catch (e: Exception) {
                                EvbevanCore.lastError.value = Loc.updateCheckFailed
                            } finally {
                                downloading = false
                            }
                        }
                    },
                    enabled = !downloading,
                ) { Text(Loc.update) }
            },
            dismissButton = { TextButton(onClick = { info = null }, enabled = !downloading) { Text(Loc.later) } },
            title = { Text(Loc.updateTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The size is shown in binary megabytes, so 5_242_880 bytes gives "5.0 MB".
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    val mb = String.format("%.1f MB", u.size / 1_048_576.0)
                    Text(Loc.updateAvailable(u.versionName, mb))
                    if (downloading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.size(8.dp))
                            Text(Loc.downloadingUpdate, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            },
        )
    }
}
