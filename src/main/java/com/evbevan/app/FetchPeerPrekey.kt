package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.PeerPrekey
import com.evbevan.app.model.PrekeyBundle

// Fetches the peer's prekey bundle from the rendezvous servers in turn; the first bundle whose peer id matches and whose
// signature verifies against the contact's Ed25519 key is saved to the local state.
internal suspend fun fetchPeerPrekey(peerId: String, c: Contact) {
    for (b in EvbevanCore.hosts()) {
        val bundle: PrekeyBundle? = runCatching { EvbevanCore.rc.prekeyOf(b, peerId) }.getOrNull()
        // The peerId check rejects a bundle filed under another peer even when its signature
        // verifies.
        if (bundle != null && bundle.peerId == peerId && CryptoEngine.verifyPrekey(bundle, c.ed25519Pub)) {
            // The stored entry replaces any earlier prekey for this peer; the last value records
            // the local fetch time.
            EvbevanCore.mutate {
                EvbevanCore.state.copy(
                    peerPrekeys = EvbevanCore.state.peerPrekeys +
                        (peerId to PeerPrekey(bundle.pkId, bundle.pk, bundle.ts, System.currentTimeMillis()))
                )
            }
            // Only the first verified bundle is kept; when no host returns a valid bundle, the
            // state stays unchanged.
            return
        }
    }
}
