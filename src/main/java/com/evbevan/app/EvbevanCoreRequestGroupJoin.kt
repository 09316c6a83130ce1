/*
 * Asks a group invite's admin for admission by sending a group_join_req control message with the
 * invite ids and this identity's contact card, then reports the outcome through lastError.
 */
package com.evbevan.app

import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.GroupInvite
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload

suspend fun EvbevanCore.requestGroupJoin(invite: GroupInvite, identity: LocalIdentity) {
    // Success also writes to lastError, so that field carries status notices as well as errors.
    runCatching {
        sendControl(invite.admin.peerId, invite.admin.x25519Pub, MessagePayload(
            type = "group_join_req",
            groupId = invite.gid,
            joinInviteId = invite.iid,
            card = ContactCard(
                identity.peerId,
                state.displayName,
                identity.xPub,
                identity.edPub,
                state.rendezvous,
            ),
        ))
    }.onSuccess { lastError.value = Loc.groupInviteSent }
        .onFailure { lastError.value = Loc.errorSending }
}
