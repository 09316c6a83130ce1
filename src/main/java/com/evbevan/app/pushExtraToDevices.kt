package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload

/** Sends [extra] as one ephemeral frame to each linked device session.
 *  A failing session doesn't stop the rest. */
suspend fun pushExtraToDevices(devs: List<DeviceSession>, extra: MessagePayload) {
    // runCatching swallows each session's failure, so later sessions still get the frame.
    for (ds in devs) runCatching {
        EvbevanCore.sendEphemeral(ds.peerId, ds.x25519Pub, extra)
    }
}
