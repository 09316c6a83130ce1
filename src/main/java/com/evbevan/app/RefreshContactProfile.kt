/*
 * Asks a contact to resend their profile, passing the avatar hash already held; any send error is
 * ignored.
 */
package com.evbevan.app

import com.evbevan.app.model.Contact
import com.evbevan.app.model.MessagePayload

internal suspend fun EvbevanCore.refreshContactProfile(contact: Contact) {
    runCatching {
        sendControl(contact.peerId, contact.x25519Pub, MessagePayload("profile_request", avatarHash = contact.avatarHash))
    }
}
