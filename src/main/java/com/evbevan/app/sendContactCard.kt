/*
 * Builds a contact card from the given peer id, name and public keys, puts it with the avatar in a
 * "contact" payload and hands that to sendPayload for targetPeerId; any thrown error sets
 * lastError rather than propagating.
 */
package com.evbevan.app

import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.StoredMessage

/** Sends [targetPeerId] the contact card of [peerId]; the message is stored
 *  locally with type `"contact"`. */
internal suspend fun EvbevanCore.sendContactCard(
    targetPeerId: String, peerId: String, name: String,
    x25519Pub: String, ed25519Pub: String, avatar: String?,
) {
    try {
        val card = ContactCard(peerId, name, x25519Pub, ed25519Pub)
        val outerPayload = MessagePayload(
            type = "contact",
            card = card,
            avatar = avatar,
        )
        // The lambda maps the envelope to the stored message, reusing its id and sentAt and
        // copying the card fields flat.
        sendPayload(targetPeerId, outerPayload) { envelope: Envelope ->
            StoredMessage(
                envelope.id, targetPeerId, true, envelope.sentAt,
                type = "contact",
                cardPeerId = peerId,
                cardName = name,
                cardX25519 = x25519Pub,
                cardEd25519 = ed25519Pub,
                cardAvatar = avatar,
            )
        }
    } catch (_: Throwable) {
        lastError.value = Loc.errorSending
    }
}
