package com.evbevan.app

import kotlinx.coroutines.delay

suspend fun EvbevanCore.addContactFromCard(card: ContactCard) {
            // The card is never read; after 2.5 seconds only an error is shown.
            delay(2500)
            lastError.value = Loc.possibleReinstall
}
