/*
 * Sends a dev_link_ok ephemeral message to the card's peer, with the stored companion secret as
 * its text.
 */
package com.evbevan.app

import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.MessagePayload

internal suspend fun sendDevLinkOk(card: ContactCard) {
    // Failures are swallowed.
    runCatching {
        EvbevanCore.sendEphemeral(
            card.peerId,
            card.x25519Pub,
            MessagePayload(type = "dev_link_ok", text = EvbevanCore.state.companionSecret),
        )
    }
}
