/*
 * Builds an "intro" control message from the current state (display name, a card with this
 * identity's peerId, keys and rendezvous, plus avatar and its hash, app version and capabilities)
 * and sends it to the contact.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload

/** Introduction to a contact: name + mini card + avatar + version + capabilities. */
suspend fun EvbevanCore.sendIntro(id: LocalIdentity, contact: Contact) {
    // State is read once so the card and payload share one snapshot.
    val c = state
    val myCard = ContactCard(id.peerId, c.displayName, id.xPub, id.edPub, c.rendezvous)
    // Any send failure is swallowed, so callers get no error.
    runCatching {
        sendControl(
            contact.peerId, contact.x25519Pub,
            MessagePayload(
                "intro",
                c.displayName,
                card = myCard,
                avatar = c.avatar,
                avatarHash = avatarHashOf(c.avatar),
                appVersion = myAppVersion(),
                caps = myCaps(),
            ),
        )
    }
}
