/*
 * Holds the two screens shown while the app lock is on and the app is still shut. UnlockScreen
 * gets an activity from the context and asks BiometricAuth for the phone's own lock, with a
 * callback that tells the core the app is unlocked. It asks once when first composed, and its
 * button asks again. LockoutScreen has the same layout but no action, only an error-coloured
 * notice.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.util.BiometricAuth

/** Asks for the phone's own lock (fingerprint, PIN or pattern) before the app opens. */
@Composable
fun UnlockScreen() {
    val ctx = LocalContext.current
    // If no activity can be found from the context, nothing is shown and nothing happens. The
    // callback given to require calls EvbevanCore.unlocked.
    val ask = {
        BiometricAuth.activityFrom(ctx)?.let { a ->
            BiometricAuth.require(a, Loc.unlockTitle, Loc.unlockSubtitle) { EvbevanCore.unlocked() }
        }
    }
    // The prompt comes up by itself once; the button brings it back after a cancel.
    LaunchedEffect(Unit) { ask() }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 72.dp)
        Spacer(Modifier.height(20.dp))
        Text(Loc.unlockTitle, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))
        Text(Loc.unlockSubtitle, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(28.dp))
        // Reruns the same request as the automatic prompt.
        Button(onClick = { ask() }, modifier = Modifier.fillMaxWidth()) { Text(Loc.unlockButton) }
    }
}

/** The app lock is on but the phone has no screen lock left to pass, so the app stays shut. */
@Composable
fun LockoutScreen() {
    // There is no button here, so this screen offers no way forward.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EvbevanLogo(size = 72.dp)
        Spacer(Modifier.height(20.dp))
        Text(Loc.unlockTitle, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(12.dp))
        // Shown in the theme's error colour, in place of the unlock subtitle and button.
        Text(Loc.noDeviceLock, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
    }
}
