package com.evbevan.app

import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.MessagePayload

// Leave group: notify every target member, ignoring per-member failures.
suspend fun EvbevanCore.leaveGroup(targets: List<GroupMember>, groupId: String) {
        // runCatching sits inside the loop, so one member's failure never skips the remaining
        // targets.
        for (m in targets) runCatching {
            EvbevanCore.sendControl(m.peerId, m.x25519Pub,
                MessagePayload(type = "group_leave", groupId = groupId))
        }
    }
