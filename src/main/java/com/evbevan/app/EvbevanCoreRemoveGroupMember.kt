package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

/** Notify a member that they were removed from a group. */
suspend fun removeGroupMember(member: GroupMember, groupId: String) {
    // Errors are swallowed; the member may not learn of the removal if the send fails.
    runCatching {
        EvbevanCore.sendControl(
            member.peerId, member.x25519Pub,
            MessagePayload(type = "group_remove", groupId = groupId),
        )
    }
}
