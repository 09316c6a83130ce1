package com.evbevan.app

import com.evbevan.app.util.Updater

/**
 * Verifica se há atualização disponível sem interromper outras checagens.
 */
suspend fun EvbevanCore.checkForUpdate() {
    // Any failure in the check or version lookup is swallowed, leaving updateAvailable unchanged.
    runCatching {
        val m = Updater.check()
        EvbevanCore.updateAvailable.value = m.versionCode > Updater.myVersionCode(EvbevanCore.appContext)
    }
}
