/*
 * Links a web session by sending one ephemeral 'web_link' message to the card's peer, carrying the
 * card's secret, this identity's contact card, display name and app version, then sending a web
 * snapshot for the session.
 */
package com.evbevan.app

import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebLinkCard
import com.evbevan.app.model.WebSession

suspend fun EvbevanCore.linkWebSession(id: LocalIdentity, session: WebSession, card: WebLinkCard) {
        val myCard = ContactCard(id.peerId, EvbevanCore.state.displayName, id.xPub, id.edPub, EvbevanCore.state.rendezvous)
        // A failed link send is swallowed here, so the snapshot below still goes out.
        runCatching {
            EvbevanCore.sendEphemeral(card.peerId, card.x25519Pub, MessagePayload(
                type = "web_link",
                text = card.secret,
                card = myCard,
                displayName = EvbevanCore.state.displayName,
                appVersion = EvbevanCore.myAppVersion(),
            ))
        }
        EvbevanCore.sendWebSnapshot(session)
    }
