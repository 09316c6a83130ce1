package com.evbevan.app

import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.PromoClaimRequest
import com.evbevan.app.crypto.CryptoEngine

internal suspend fun flushPromoClaims(id: LocalIdentity) {
    while (true) {
        val action = EvbevanCore.state.promoPendingClaims.firstOrNull() ?: return
        // With no ledger host nothing is sent, and the whole queue waits.
        val h = EvbevanCore.promoLedgerHost() ?: return
        val ts = System.currentTimeMillis()
        // The signed tag includes the action, so each signature covers one specific claim and
        // timestamp.
        val sig = CryptoEngine.signAuth(id, "promo_$action", ts)
        // Pending claims are sent one at a time, in order; if the relay fails, the
        // claim stays in the queue.
        val resp = runCatching {
            EvbevanCore.rc.promoClaim(h, PromoClaimRequest(id.peerId, ts, sig, action))
        }.getOrNull()
        // It leaves the queue if it was credited, was already claimed or the action is unknown: retrying won't change that.
        if (resp != null && (resp.accepted || resp.reason == "already" || resp.reason == "unknown_action"))
            // Drops the queue head, which is expected to still be the claim just sent.
            EvbevanCore.mutate { EvbevanCore.state.copy(promoPendingClaims = EvbevanCore.state.promoPendingClaims.drop(1)) }
        else return // no relay or an error: it stays in the queue for next time
    }
}
