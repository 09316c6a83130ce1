/*
 * Sends a per-member payload to each group member except the local identity. Each payload is
 * wrapped by drWrap, then srWrap, then padText when a step yields null. It is then JSON-encoded,
 * encrypted to the member's X25519 key and delivered.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Group
import com.evbevan.app.model.GroupMember
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload

internal suspend fun EvbevanCore.deliverToGroup(
    group: Group,
    identity: LocalIdentity = state.identity!!,
    payloadFor: (GroupMember) -> MessagePayload,
) {
    group.members.forEach { member ->
        if (member.peerId == identity.peerId) return@forEach
        // A failure for one member is swallowed, so the remaining members still get theirs.
        runCatching {
            val payload = payloadFor(member)
            val wrapped = EvbevanCore.drWrap(member.peerId, payload)
                ?: EvbevanCore.srWrap(member.peerId, payload)
                ?: EvbevanCore.padText(payload)
            val encoded = json.encodeToString(MessagePayload.serializer(), wrapped)
            val envelope = CryptoEngine.encryptEnvelope(
                plain = encoded.toByteArray(Charsets.UTF_8),
                fromId = identity.peerId,
                toId = member.peerId,
                recipientXPubB64 = member.x25519Pub,
                id = identity,
            )
            EvbevanCore.deliver(envelope)
        }
    }
}
