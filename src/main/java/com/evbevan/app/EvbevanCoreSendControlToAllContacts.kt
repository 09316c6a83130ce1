/*
 * Sends one control payload to each contact; a failed send doesn't stop the rest.
 */
package com.evbevan.app

import com.evbevan.app.model.MessagePayload

internal suspend  fun sendControlToAllContacts(payload: MessagePayload) {
        EvbevanCore.state.contacts.forEach { c ->
            runCatching { EvbevanCore.sendControl(c.peerId, c.x25519Pub, payload) }
        }
    }
