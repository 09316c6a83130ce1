package com.evbevan.app

import com.evbevan.app.util.Updater

/**
 * Checks whether an update is available without interrupting other checks.
 */
suspend fun EvbevanCore.checkForUpdate() {
    // Any failure in the check or version lookup is swallowed, leaving updateAvailable unchanged.
    runCatching {
        val m = Updater.check()
        EvbevanCore.updateAvailable.value = m.versionCode > Updater.myVersionCode(EvbevanCore.appContext)
    }
}
