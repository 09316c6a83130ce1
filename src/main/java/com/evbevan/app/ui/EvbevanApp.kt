/*
 * Picks the app's top-level screen from state flows held by EvbevanCore, and draws the blocking
 * screens that can take its place. EvbevanApp checks those flows in a fixed order of priority and
 * returns early on the first one that holds. Only when none holds does the unlock state choose
 * between lockout, a spinner, onboarding, unlock and Home. The blocking screens mostly call back
 * into EvbevanCore to retry, cancel, undo or start over, and they wait for its flows to change
 * rather than navigating themselves. Home keeps navigation in remembered local state: at most one
 * full-screen conversation, otherwise a tabbed Scaffold. It answers EvbevanCore requests, such as
 * pending shares, conversations to open and offered wallet keys, by rewriting that state.
 */
package com.evbevan.app.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.runtime.rememberCoroutineScope
import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.checkForUpdate
import com.evbevan.app.model.Contact
import com.evbevan.app.util.QrUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each collectAsState call subscribes this composition to one flow, so any change recomposes it
 * and re-runs the whole chain from the top. An earlier screen therefore hides a later one even
 * when both conditions hold. For example, a storage error is not shown while an identity move is
 * pending.
 */
@Composable
fun EvbevanApp() {
    EvbevanTheme {
        val migrating by EvbevanCore.migratingAway.collectAsState()
        // return@EvbevanTheme leaves only the theme lambda. Nothing below is composed, and the
        // flows read further down are not subscribed until this condition clears.
        if (migrating) { MigratedAwayScreen(); return@EvbevanTheme }
        val moving by EvbevanCore.identityMoving.collectAsState()
        val moved by EvbevanCore.identityMoved.collectAsState()
        if (moved) { IdentityMovedScreen(); return@EvbevanTheme }
        // moving is a delegated property, so Kotlin cannot smart-cast it after the null check,
        // hence the !! on each read.
        if (moving != null) { IdentityMoveWaitingScreen(moving!!.code, moving!!.state); return@EvbevanTheme }
        val storageErr by EvbevanCore.storageError.collectAsState()
        if (storageErr) { StorageCorruptScreen(); return@EvbevanTheme }
        val autoMig by EvbevanCore.autoMigrating.collectAsState()
        // The callback passed as onRetry ends the automatic migration through abandonAutoMigrate.
        // AutoMigrateScreen wires it to its cancel button, not its retry button.
        if (autoMig) { AutoMigrateScreen(onRetry = { EvbevanCore.abandonAutoMigrate() }); return@EvbevanTheme }
        if (EvbevanCore.migrationWallVisible.collectAsState().value) { MigrationWall(); return@EvbevanTheme }
        // A phone that asked to be linked as a companion waits for its primary to scan it.
        if (EvbevanCore.companionLinked.collectAsState().value == false) { DeviceLinkWaitingScreen(); return@EvbevanTheme }
        // The companion check above compares to false exactly, so null and true both fall through
        // to the unlock state here.
        when (EvbevanCore.unlock.collectAsState().value) {
            EvbevanCore.UnlockState.LOCKED_HARD -> LockoutScreen()
            EvbevanCore.UnlockState.INITIALIZING -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            EvbevanCore.UnlockState.FIRST_RUN -> Onboarding()
            // An identity exists but is still locked.
            EvbevanCore.UnlockState.LOCKED -> UnlockScreen()
            EvbevanCore.UnlockState.UNLOCKED -> Home()
        }
    }
}

/**
 * Blocking screen that first makes the user wait out a countdown. It then offers to open the app
 * in package com.dicra.app if that app can be launched, or to download an update otherwise. Back
 * presses are swallowed, so the only ways out are the button or a change in EvbevanCore's flows.
 */
@Composable
private fun MigrationWall() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts at 0 once renameNoticeSeen is set, so the 10-second wait is shown only until one full
    // countdown has finished. Because the value is remembered, it survives recomposition but
    // starts again at 10 if the wall leaves composition before the notice is marked.
    var countdown by remember { mutableIntStateOf(if (EvbevanCore.renameNoticeSeen.value) 0 else 10) }
    // Kept as a plain MutableState rather than a delegate, so the polling effect below can write
    // .value. getLaunchIntentForPackage returns null when the package has no launchable activity
    // or is not visible to this app.
    val dicraInstalled = remember { mutableStateOf(ctx.packageManager.getLaunchIntentForPackage("com.dicra.app") != null) }
    var updating by remember { mutableStateOf(false) }
    var updateFailed by remember { mutableStateOf(false) }
    // Ticks once a second, so 10 reaches 0 after about ten seconds. markRenameNoticeSeen runs
    // after the loop, which is at once when the countdown starts at 0. If the wall leaves
    // composition mid-countdown, the coroutine is cancelled and the notice stays unmarked.
    LaunchedEffect(Unit) {
        while (countdown > 0) { delay(1_000); countdown -= 1 }
        EvbevanCore.markRenameNoticeSeen()
    }
    // Polls whether Dicra has been installed in the meantime.
    LaunchedEffect(Unit) {
        // Runs until the effect is cancelled as the wall leaves composition. The button switches
        // from install to open within about two seconds of the package becoming launchable.
        while (true) {
            delay(2_000)
            dicraInstalled.value = ctx.packageManager.getLaunchIntentForPackage("com.dicra.app") != null
        }
    }
    // An empty handler consumes back presses, so back cannot dismiss the wall.
    BackHandler { }
    Column(
        Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives the scrolling content all the height the button does not need, which
        // keeps the button pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                Loc.renameEyebrow,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                Loc.renamePromise,
                style = MaterialTheme.typography.headlineMedium,
            )
            Spacer(Modifier.height(24.dp))
            EvbevanLogo(size = 64.dp)
            Spacer(Modifier.height(16.dp))
            Text(
                Loc.renameKnownAs,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Text(
                "Dicra",
                style = MaterialTheme.typography.displayMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(24.dp))
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(14.dp)) {
                    EvbevanCore.IdentityRiskBadge(Modifier.fillMaxWidth())
                    EvbevanCore.SplitBrainBadge(Modifier.fillMaxWidth())
                    EvbevanCore.LocalBackupBadge(Modifier.fillMaxWidth())
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                Loc.migrateWallNote,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // Shown only after downloadApkUpdate has returned false, and cleared when the next
            // attempt starts.
            if (updateFailed) {
                Spacer(Modifier.height(8.dp))
                Text(
                    Loc.updateCheckFailed,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        // The button is disabled during the countdown and during a download, which also stops a
        // second download from starting while one runs.
        val canProceed = countdown == 0 && !updating
        Button(
            onClick = {
                if (dicraInstalled.value) {
                    // The intent is looked up again at click time. If it is now null, or
                    // startActivity throws, the tap does nothing.
                    ctx.packageManager.getLaunchIntentForPackage("com.dicra.app")
                        ?.let { runCatching { ctx.startActivity(it) } }
                } else {
                    // Dicra is not installed yet: download it.
                    updating = true
                    updateFailed = false
                    // The coroutine runs in this composition's scope, so leaving the wall cancels
                    // it. Otherwise updating is reset after downloadApkUpdate returns, whether it
                    // succeeded or not.
                    scope.launch {
                        if (!EvbevanCore.downloadApkUpdate(ctx)) updateFailed = true
                        updating = false
                    }
                }
            },
            enabled = canProceed,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when {
                    // The countdown label wins over every other state, then the downloading label.
                    // With countdown 3, the button shows the install-in text for 3 even if the
                    // package is already launchable.
                    countdown > 0 -> Loc.migrateWallInstallIn(countdown)
                    updating -> Loc.downloadingUpdate
                    dicraInstalled.value -> Loc.migrateWallOpen
                    else -> Loc.migrateWallInstall
                }
            )
        }
    }
}
// Runs the migration automatically; on failure the user can retry or cancel.
@Composable
private fun AutoMigrateScreen(onRetry: () -> Unit) {
    val ctx = LocalContext.current
    var failed by remember { mutableStateOf(false) }
    // Incrementing attempt changes the LaunchedEffect key, which cancels any running effect and
    // starts a fresh migration run. The first run starts on entry with attempt 0.
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        // Resetting failed puts the spinner back while a retried run is in progress.
        failed = false
        // Both calls run on the IO dispatcher. On success this screen changes none of its own
        // state; it is replaced only when autoMigrating turns false in EvbevanCore.
        val ok = withContext(Dispatchers.IO) { EvbevanCore.autoMigrate(ctx) }
        if (ok) withContext(Dispatchers.IO) { EvbevanCore.finishAutoMigrate(ctx) } else failed = true
    }
    Column(Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        EvbevanLogo(size = 72.dp)
        Spacer(Modifier.height(20.dp))
        if (!failed) {
            CircularProgressIndicator()
            Spacer(Modifier.height(14.dp))
            Text(Loc.autoMigrating, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text(Loc.migrateImportFailed, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            Button(onClick = { attempt++ }, modifier = Modifier.fillMaxWidth()) { Text(Loc.retry) }
            Spacer(Modifier.height(8.dp))
            // Although the parameter is named onRetry, it is the cancel action here; retrying is
            // handled locally by incrementing attempt.
            TextButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text(Loc.cancel) }
        }
    }
}

// Shown while an identity move is pending.
@Composable
private fun IdentityMoveWaitingScreen(code: String, state: String) {
    // moveQrText takes no argument, so code serves only as the remember key: the QR text is
    // recomputed when the code changes. A null result hides the QR image.
    val qrText = remember(code) { EvbevanCore.moveQrText() }
    Column(
        modifier = Modifier.fillMaxSize().padding(28.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 56.dp)
        Spacer(Modifier.height(16.dp))
        Text(Loc.moveHere, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(12.dp))
        Text(Loc.moveShowQr, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Spacer(Modifier.height(18.dp))
        if (qrText != null) {
            // The encoded bitmap is cached for each distinct qrText, so it is not rebuilt on every
            // recomposition. The white padded background keeps a light surround around the code in
            // any theme.
            val qr = remember(qrText) { QrUtil.encode(qrText, 720).asImageBitmap() }
            Image(bitmap = qr, contentDescription = null, modifier = Modifier.background(Color.White, MaterialTheme.shapes.medium).padding(12.dp).size(240.dp))
        }
        Spacer(Modifier.height(18.dp))
        // Splits the code into groups of three for reading: "123456789" shows as "123 456 789". A
        // length that does not divide by three leaves a short last group, so "1234567" becomes
        // "123 456 7".
        Text(code.chunked(3).joinToString(" "), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(18.dp))
        // Only the exact strings "sending" and "error" are special. Any other state, including
        // unknown ones, shows the cancel button.
        when (state) {
            "sending" -> Text(Loc.moveSending, style = MaterialTheme.typography.labelMedium)
            "error" -> Text(Loc.moveFailed, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            else -> OutlinedButton(onClick = { EvbevanCore.cancelIdentityMove() }) { Text(Loc.moveCancel) }
        }
    }
}

// Shown once the identity has moved away from this install.
@Composable
private fun IdentityMovedScreen() {
    val ctx = LocalContext.current
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 72.dp)
        Spacer(Modifier.height(20.dp))
        Text(Loc.moveDoneTitle, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(Loc.moveDoneBody, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Spacer(Modifier.height(28.dp))
        // No feedback is given here; the screen stays until the identityMoved flow turns false.
        OutlinedButton(onClick = { EvbevanCore.undoIdentityMove() }, modifier = Modifier.fillMaxWidth()) { Text(Loc.moveUndo) }
        Spacer(Modifier.height(10.dp))
        // Opens the system uninstall dialog for this app.
        OutlinedButton(onClick = { runCatching { ctx.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${ctx.packageName}"))) } }, modifier = Modifier.fillMaxWidth()) { Text(Loc.moveUninstall) }
    }
}

// Offers to open the other app or to remove this one.
@Composable
private fun MigratedAwayScreen() {
    val ctx = LocalContext.current
    // Point at the OTHER variant: Evbevan on a Dicra install, Dicra on a Evbevan install.
    val otherPackage = if (ctx.packageName == "com.dicra.app") "com.evbevan.app" else "com.dicra.app"
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 72.dp)
        Spacer(Modifier.height(20.dp))
        Text(Loc.migratedAwayTitle, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(Loc.migratedAwayBody, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Spacer(Modifier.height(28.dp))
        // If otherPackage has no launch intent, for example when that variant is not installed,
        // the button does nothing.
        Button(onClick = { ctx.packageManager.getLaunchIntentForPackage(otherPackage)?.let { runCatching { ctx.startActivity(it) } } }, modifier = Modifier.fillMaxWidth()) { Text(Loc.migratedAwayContinue) }
        Spacer(Modifier.height(10.dp))
        // ACTION_DELETE with a package: URI asks the system to uninstall this app, as on the moved
        // screen.
        OutlinedButton(onClick = { runCatching { ctx.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${ctx.packageName}"))) } }, modifier = Modifier.fillMaxWidth()) { Text(Loc.migratedAwayRemove) }
    }
}

// Shown when the local account state cannot be loaded. "Start over" exists so that a
// permanent loss isn't a dead end.
@Composable
private fun StorageCorruptScreen() {
    // confirming puts a confirmation dialog between the user and startOverAfterCorruption, so
    // starting over always takes two taps.
    var confirming by remember { mutableStateOf(false) }
    BackHandler { /* back is blocked: this screen has nothing to go back to */ }
    Column(
        Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(Loc.storageErrTitle, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        Text(
            Loc.storageErrText,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(28.dp))
        // The call returns nothing here; this screen goes away only when storageError turns false.
        Button(
            onClick = { EvbevanCore.retryLoadState() },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(Loc.retry) }
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = { confirming = true },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(Loc.startOver, color = MaterialTheme.colorScheme.error) }
    }
    if (confirming) {
        // The dialog is composed after the Column, so it sits on top. Tapping outside, pressing
        // back or choosing cancel all just clear confirming.
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text(Loc.startOverConfirmTitle) },
            text = { Text(Loc.startOverConfirmText, style = MaterialTheme.typography.bodyMedium) },
            confirmButton = {
                TextButton(onClick = {
                    confirming = false
                    EvbevanCore.startOverAfterCorruption()
                }) { Text(Loc.startOverConfirmCta, color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text(Loc.cancel) } },
        )
    }
}

// Main screen. An open chat takes over the whole screen; otherwise the tabbed scaffold is
// shown. A tab that gets hidden while selected falls back to the network tab.
@Composable
private fun Home() {
    // These five values choose a full-screen view ahead of the tabs. tab indexes the bottom tabs;
    // any index without its own branch below, such as 3, shows the identity screen.
    var openChat by remember { mutableStateOf<Contact?>(null) }
    var openGroup by remember { mutableStateOf<String?>(null) }
    var openMeshChat by remember { mutableStateOf<EvbevanCore.ProximityNeighbor?>(null) }
    var openSelfNotes by remember { mutableStateOf(false) }
    var openProximityChatsList by remember { mutableStateOf(false) }
    var tab by remember { mutableIntStateOf(0) }
    val groups by EvbevanCore.groups.collectAsState()
    val error by EvbevanCore.lastError.collectAsState()
    val share by EvbevanCore.pendingShare.collectAsState()
    val snack = remember { SnackbarHostState() }
    // Keyed on the message, so each new error shows one snackbar and then clears lastError.
    // showSnackbar suspends until the snackbar goes away. If a new error arrives first, the key
    // change cancels that wait and shows the new message.
    LaunchedEffect(error) { error?.let { snack.showSnackbar(it); EvbevanCore.clearError() } }
    // A pending share goes back to the network list, where the recipient is picked.
    LaunchedEffect(share) {
        // Every full-screen view is cleared and tab 0 is selected, so the recipient list is
        // visible whatever was open before.
        if (share != null) { openChat = null; openGroup = null; openSelfNotes = false; openMeshChat = null; openProximityChatsList = false; tab = 0 }
    }
    // Opens a requested conversation: "proximity", a group id or a contact's peer id.
    val pendingOpenConv by EvbevanCore.pendingOpenConv.collectAsState()
    LaunchedEffect(pendingOpenConv) {
        // Returns at once on null. Null is also the value written at the end, so the re-run caused
        // by clearing the request does nothing.
        val id = pendingOpenConv ?: return@LaunchedEffect
        if (id == "proximity") {
            openChat = null; openGroup = null; openMeshChat = null
            openProximityChatsList = false; openSelfNotes = false
            // If proximity is disabled, the fallback further down moves tab 5 back to 0, so the
            // request ends on the network tab.
            tab = 5
        } else {
            // Groups are tried first, then contacts.
            val grp = EvbevanCore.groups.value.firstOrNull { it.id == id }
            if (grp != null) {
                openChat = null; openSelfNotes = false; openMeshChat = null; openProximityChatsList = false
                openGroup = id; tab = 0
            } else {
                // Only openGroup and openChat are set here. A contact chat is rendered before
                // every other full-screen view, so it shows regardless. If no group or contact
                // matches, nothing opens, but the request is still cleared below.
                EvbevanCore.contacts.value.firstOrNull { it.peerId == id }?.let { c ->
                    openGroup = null; openChat = c; tab = 0
                }
            }
        }
        // Clearing the request means each id is acted on once, even if this effect is started
        // again later.
        EvbevanCore.pendingOpenConv.value = null
    }
    // A faster node was found: ask the user whether to switch to it.
    val fasterNode by EvbevanCore.fasterNode.collectAsState()
    fasterNode?.let { sug ->
        AlertDialog(
            onDismissRequest = { EvbevanCore.dismissFasterNode() },
            icon = { Icon(Icons.Default.Info, contentDescription = null) },
            title = { Text(Loc.fastNodeTitle) },
            text = {
                Text(
                    Loc.fastNodeBody(
                        sug.current.removePrefix("https://").removePrefix("http://"),
                        sug.currentMs,
                        sug.faster.removePrefix("https://").removePrefix("http://"),
                        sug.fasterMs,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = { EvbevanCore.acceptFasterNode() }) { Text(Loc.fastNodeCta) }
            },
            dismissButton = {
                TextButton(onClick = { EvbevanCore.dismissFasterNode() }) { Text(Loc.fastNodeDismiss) }
            },
        )
    }
    // Wallet keys are waiting: go to the crypto tab unless it is hidden.
    val walletKeysOffered by EvbevanCore.pendingWalletKeys.collectAsState()
    LaunchedEffect(walletKeysOffered) {
        // Reads hideCrypto's current value directly. The jump happens only when walletKeysOffered
        // changes and is true.
        if (walletKeysOffered && !EvbevanCore.hideCrypto.value) tab = 4
    }
    // A tab that is hidden while selected falls back to the network tab.
    val today by EvbevanCore.hideToday.collectAsState()
    val news by EvbevanCore.hideNews.collectAsState()
    val crypto by EvbevanCore.hideCrypto.collectAsState()
    val proximity by EvbevanCore.proximityEnabled.collectAsState()
    val wallet by EvbevanCore.hasWallet.collectAsState()
    // A companion shows its primary's chats and its own identity screen in the first and the identity tabs.
    val companion = EvbevanCore.companionLinked.collectAsState().value != null
    if (companion) CompanionDialogs()
    // These fallbacks write tab during composition, which triggers another pass with tab 0. For
    // example, selecting proximity (tab 5) and then disabling it lands on the network tab.
    if (today && tab == 1) tab = 0
    if (news && tab == 2) tab = 0
    if (crypto && tab == 4) tab = 0
    if (!proximity && tab == 5) tab = 0
    if (!wallet && tab == 6) tab = 0

    // The early returns set a fixed precedence: contact chat, self notes, proximity chat,
    // proximity chat list, then group. Anything declared after this point, including the update
    // check, is not composed while one of these views is shown.
    openChat?.let { c -> ChatScreen(c.peerId, onBack = { openChat = null }, snack = snack); return }
    if (openSelfNotes) { SelfNotesScreen(onBack = { openSelfNotes = false }); return }
    openMeshChat?.let { n ->
        ProximityPrivateChatScreen(n, onBack = { openMeshChat = null }); return
    }
    if (openProximityChatsList) {
        ProximityChatsListScreen(
            onBack = { openProximityChatsList = false },
            onOpenMeshChat = { n -> openProximityChatsList = false; openMeshChat = n },
        )
        return
    }
    // onOpenDm switches to a direct chat only when the sender is a known contact; otherwise the
    // group stays open.
    openGroup?.let { gid ->
        groups.find { it.id == gid }?.let { g ->
            GroupChatScreen(gid, onBack = { openGroup = null }, snack = snack,
                onOpenDm = { from -> EvbevanCore.contacts.value.find { it.peerId == from }?.let { c -> openGroup = null; openChat = c } })
            return
        }
        // Reached only when the group id is no longer in groups, so a removed group falls through
        // to the tabs.
        openGroup = null
    }

    // Keyed on Unit, so the check runs whenever the tabbed view enters composition, including each
    // time a full-screen view closes.
    LaunchedEffect(Unit) { EvbevanCore.checkForUpdate() }
    val updateAvailable by EvbevanCore.updateAvailable.collectAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                EvbevanNavItems(tab, updateAvailable, onSelect = { tab = it })
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        val m = Modifier.fillMaxSize().padding(padding)
        when (tab) {
            // On a companion the first tab shows the primary's chats instead of the network list
            // and share banner.
            0 -> if (companion) CompanionChatsScreen(m) else Column(m, horizontalAlignment = Alignment.Start) {
                // A share is pending: show it, with a way to cancel it.
                share?.let { s ->
                    Row(
                        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer)
                            .padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                Loc.shareChooseContact,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                            )
                            Text(
                                s.label,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Cancelling only clears pendingShare; the share effect above then sees
                        // null and changes nothing.
                        IconButton(onClick = { EvbevanCore.pendingShare.value = null }) {
                            Icon(Icons.Default.Close, contentDescription = Loc.shareCancel)
                        }
                    }
                }
                // While a share is pending, tapping a contact sends it to them.
                NetworkScreen(Modifier.fillMaxSize(), onOpen = { c ->
                    EvbevanCore.pendingShare.value?.let { s ->
                        EvbevanCore.sendShare(c.peerId, s)
                        // Clearing the share also removes the banner above. The chat with the
                        // tapped contact opens in both cases.
                        EvbevanCore.pendingShare.value = null
                    }
                    openChat = c
                }, onOpenGroup = { g -> openGroup = g.id }, onOpenSelf = { openSelfNotes = true })
            }
            1 -> TodayScreen(m)
            2 -> NewsScreen(m)
            4 -> CryptoScreen(m)
            5 -> ProximityScreen(m,
                onOpenMeshChat = { n -> openMeshChat = n },
                onOpenAllChats = { openProximityChatsList = true },
            )
            // The wallet action goes to tab 4 without checking hideCrypto. If crypto is hidden,
            // the fallback above sends the user back to tab 0.
            6 -> PromoScreen(m, onShowWallet = { tab = 4 })
            else -> if (companion) CompanionIdentityScreen(m) else IdentityScreen(m)
        }
    }
}
