package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

/** Tells each member that the group was removed; send failures are ignored. */
suspend fun deleteGroup(targets: List<GroupMember>, groupId: String) {
    targets.forEach { member ->
        runCatching {
            EvbevanCore.sendControl(member.peerId, member.x25519Pub, MessagePayload(type = "group_remove", groupId = groupId))
        }
    }
}
