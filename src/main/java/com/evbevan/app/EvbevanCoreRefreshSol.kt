package com.evbevan.app

/** Refresh the SOL state, flagging solSyncing while it runs. */
suspend fun refreshSol() {
    // Set before the refresh so observers see syncing for its whole duration; the finally clears
    // it even if the refresh throws.
    EvbevanCore.solSyncing.value = true
    try { EvbevanCore.doRefreshSol() } finally { EvbevanCore.solSyncing.value = false }
}
