/*
 * Closes a transfer engine after half a second and removes it from the registry by id.
 */
package com.evbevan.app

import com.evbevan.app.call.P2pFileEngine
import kotlinx.coroutines.delay

internal suspend fun closeXferEngine(engine: P2pFileEngine, xferId: String) {
    delay(500)
    engine.close()
    EvbevanCore.xferEngines.remove(xferId)
}
