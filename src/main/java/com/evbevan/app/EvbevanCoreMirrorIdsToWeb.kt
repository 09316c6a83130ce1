package com.evbevan.app

import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.WebMsgData
import com.evbevan.app.model.WebSession

/**
 * Mirror stored messages to every web session and every device session.
 * The messages are split into batches; each batch is serialized once as
 * [WebMsgData] and sent as a `web_msg` payload to web sessions and as a
 * `dev_msg` payload to device sessions. A failed send to one session is
 * ignored and does not stop the others.
 */
internal suspend fun mirrorIdsToWeb(
    msgs: List<StoredMessage>,
    webSessions: List<WebSession>,
    devSessions: List<DeviceSession>,
) {
    // Each batch is a separate payload, so a session receives several messages per call, in batch
    // order.
    for (batch in EvbevanCore.snapshotBatches(msgs)) {
        // Serialize the batch once and reuse it for both session kinds.
        val data = WebMsgData(batch.map { EvbevanCore.toWebMsg(it) })
        val b64 = EvbevanCore.json.encodeToString(WebMsgData.serializer(), data)
        for (w in webSessions) {
            // Sends run one at a time, and a thrown failure is dropped so later sessions and
            // batches still go out.
            runCatching {
                EvbevanCore.sendEphemeral(
                    w.peerId, w.x25519Pub,
                    MessagePayload(type = "web_msg", webData = b64),
                )
            }
        }
        // Device sessions get this batch only after every web session send for it has finished.
        for (d in devSessions) {
            runCatching {
                EvbevanCore.sendEphemeral(
                    d.peerId, d.x25519Pub,
                    MessagePayload(type = "dev_msg", webData = b64),
                )
            }
        }
    }
}
