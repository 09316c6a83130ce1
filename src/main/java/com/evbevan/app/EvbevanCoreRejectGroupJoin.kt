package com.evbevan.app

import com.evbevan.app.model.MessagePayload

/** Reject a group join request by sending a denial to the requester's card. */
suspend fun rejectGroupJoin(request: EvbevanCore.JoinRequest) {
    // Send failures are discarded, so the requester may never receive the denial.
    runCatching {
        EvbevanCore.sendControl(
            request.card.peerId, request.card.x25519Pub,
            MessagePayload(type = "group_join_res", groupId = request.groupId, joinStatus = "denied"),
        )
    }
}
