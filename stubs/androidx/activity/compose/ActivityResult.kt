/*
 * Launches through the deprecated startActivityForResult with request codes counted up from 0x4e00
 * in one shared counter, unlike AndroidX, which routes results through ActivityResultRegistry.
 */
package androidx.activity.compose

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * Stand-in for androidx.activity.compose's result launcher: launch() starts the contract's intent
 * for a result, and the activity's onActivityResult hands the parsed output to onResult.
 */
class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val requestCode: Int,
    private val contract: ActivityResultContract<I, O>,
) {
    fun launch(input: I) {
        @Suppress("DEPRECATION")
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
    }
}

private var nextRequestCode = 0x4e00

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val current by rememberUpdatedState(onResult)
    val code = remember { nextRequestCode++ }
    val launcher = remember { ManagedActivityResultLauncher(activity, code, contract) }
    DisposableEffect(launcher) {
        activity.resultCallbacks[code] = { resultCode, data -> current(contract.parseResult(resultCode, data)) }
        onDispose { activity.resultCallbacks.remove(code) }
    }
    return launcher
}

fun isResultOk(resultCode: Int) = resultCode == Activity.RESULT_OK
