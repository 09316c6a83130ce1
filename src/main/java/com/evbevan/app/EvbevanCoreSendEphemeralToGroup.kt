/*
 * Sends an ephemeral payload, built per member, to every group member except the local identity.
 */
package com.evbevan.app

import com.evbevan.app.model.Group
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload

internal suspend  fun sendEphemeralToGroup(group: Group, identity: LocalIdentity, payloadFor: (GroupMember) -> MessagePayload) {
        group.members.filter { it.peerId != identity.peerId }.forEach { member ->
            runCatching {
                // Errors thrown by payloadFor are also caught, skipping only that member.
                EvbevanCore.sendEphemeral(member.peerId, member.x25519Pub, payloadFor(member))
            }
        }
    }
