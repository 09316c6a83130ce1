package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Sends this device's wallet [state] as one ephemeral frame to each linked
 *  device session. A failing session doesn't stop the rest. */
suspend fun pushWalletToDevices(devs: List<DeviceSession>, state: MessagePayload) {
    // An empty device list sends nothing; each session's failure is swallowed separately.
    for (ds in devs) runCatching {
        EvbevanCore.sendEphemeral(ds.peerId, ds.x25519Pub, state)
    }
}
