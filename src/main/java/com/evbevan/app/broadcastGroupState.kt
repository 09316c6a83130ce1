/*
 * Sends the control payload to each member in turn; a failed send is swallowed and the loop
 * continues.
 */
package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

internal suspend fun broadcastGroupState(targets: List<GroupMember>, payload: MessagePayload) {
    for (m in targets) {
        runCatching { EvbevanCore.sendControl(m.peerId, m.x25519Pub, payload) }
    }
}
