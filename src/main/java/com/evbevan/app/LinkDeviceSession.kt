/*
 * Links a device session by sending one ephemeral 'dev_link' message to the card's peer, carrying
 * the card's secret, this identity's contact card, display name, app version and btcMnemonic, then
 * sending a device snapshot for the session.
 */
package com.evbevan.app

import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.DeviceSession
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebLinkCard

suspend fun EvbevanCore.linkDeviceSession(id: LocalIdentity, session: DeviceSession, card: WebLinkCard) {
    val myCard = ContactCard(id.peerId, EvbevanCore.state.displayName, id.xPub, id.edPub, EvbevanCore.state.rendezvous)
    // A failed link send is swallowed here, so the snapshot below still goes out.
    runCatching {
        EvbevanCore.sendEphemeral(card.peerId, card.x25519Pub, MessagePayload(
            type = "dev_link",
            text = card.secret,
            card = myCard,
            displayName = EvbevanCore.state.displayName,
            appVersion = EvbevanCore.myAppVersion(),
            btcMnemonic = EvbevanCore.state.btcMnemonic,
        ))
    }
    EvbevanCore.sendDeviceSnapshot(session)
}
