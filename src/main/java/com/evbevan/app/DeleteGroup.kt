package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

/** Avisa cada membro que o grupo foi removido; falhas de envio são ignoradas. */
suspend fun deleteGroup(targets: List<GroupMember>, groupId: String) {
    targets.forEach { member ->
        runCatching {
            EvbevanCore.sendControl(member.peerId, member.x25519Pub, MessagePayload(type = "group_remove", groupId = groupId))
        }
    }
}
