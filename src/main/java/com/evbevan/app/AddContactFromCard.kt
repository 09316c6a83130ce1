package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.ContactCard

suspend fun EvbevanCore.addContactFromCard(card: ContactCard) {
            // The id must be the hash of the keys, or the card was altered.
            if (CryptoEngine.peerIdFor(card.x25519Pub, card.ed25519Pub) != card.peerId) {
                lastError.value = Loc.invalidCard
                return
            }
            val id = state.identity ?: return
            if (card.peerId == id.peerId) return
            // A verified contact of the same name under another identity may have reinstalled.
            val reinstall = state.contacts.any { it.verified && it.name == card.name && it.peerId != card.peerId }
            val old = contact(card.peerId)
            val c = (old ?: Contact(card.peerId, card.name, card.x25519Pub, card.ed25519Pub))
                .copy(rendezvous = card.rendezvous, directHint = card.directHint, archived = false)
            mutate { copy(contacts = contacts.filter { it.peerId != c.peerId } + c) }
            if (reinstall) lastError.value = Loc.possibleReinstall
            else if (old == null) lastError.value = Loc.contactAdded(c.name)
            if (old == null) awardPromoPoints(EvbevanCore.PromoAction.CONTACT_ADDED)
            sendIntro(id, c)
            runCatching { fetchPeerPrekey(c.peerId, c) }
}
