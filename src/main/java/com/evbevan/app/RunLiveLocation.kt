/*
 * Sends the current location as a live_loc message about once a minute until the until time
 * passes, to the group when convId names one and otherwise to the matching contact. Each fix is
 * also stored locally, and the share is stopped when the loop ends.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload
import com.evbevan.app.util.StaticMap
import kotlinx.coroutines.delay

/** Send a live-location message and keep it updated until it expires. */
internal suspend fun runLiveLocation(until: Long, msgId: String, convId: String, locate: suspend () -> Triple<Double, Double, String>?) {
    // Only the first successful fix carries the place name; later updates send null.
    var first = true
    while (System.currentTimeMillis() < until) {
        // A throwing locate counts as no fix, and the loop still waits before retrying.
        val fix = runCatching { locate() }.getOrNull()
        if (fix != null) {
            val (lat, lng, name) = fix
            val text = String.format(java.util.Locale.US, "%.5f, %.5f", lat, lng)
            val srcUrl = StaticMap.osmUrl(lat, lng)
            // ttlMs is the time left, so 90 seconds before until it is 90000.
            val p = MessagePayload(
                type = "live_loc",
                msgId = msgId,
                text = text,
                displayName = if (first) name else null,
                linkUrl = srcUrl,
                ttlMs = until - System.currentTimeMillis(),
            )
            // Send failures are swallowed so the local record below is still updated.
            runCatching {
                val group = EvbevanCore.group(convId)
                if (group != null) {
                    EvbevanCore.deliverToGroup(group) {
                        p.copy(groupId = convId, senderName = EvbevanCore.state.displayName)
                    }
                } else {
                    EvbevanCore.contact(convId)?.let { EvbevanCore.sendControl(it.peerId, it.x25519Pub, p) }
                }
            }
            EvbevanCore.upsertLiveLocation(convId, msgId, true, p.text!!, p.linkUrl, p.linkImage, until)
            first = false
        }
        // The loop can run up to one minute past until before stopping.
        delay(60_000)
    }
    EvbevanCore.stopLiveLocation(convId, true)
}
