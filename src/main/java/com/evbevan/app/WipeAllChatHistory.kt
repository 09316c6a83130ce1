/*
 * Deletes the GIF and P2P blob directories, ignoring any failures.
 */
package com.evbevan.app

internal fun wipeAllChatHistory() {
    runCatching { EvbevanCore.gifBlobDir().deleteRecursively() }
    // Separate runCatching, so a GIF-directory failure doesn't skip this.
    runCatching { EvbevanCore.p2pBlobDir().deleteRecursively() }
}
