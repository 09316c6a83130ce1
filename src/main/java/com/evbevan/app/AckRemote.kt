/*
 * Acknowledges one envelope id to a relay host, with a signature over the current time under
 * "inbox". Any failure is ignored.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.AckRequest
import com.evbevan.app.model.LocalIdentity

suspend fun EvbevanCore.ackRemote(id: LocalIdentity, host: String, envId: String) {
            val ts = System.currentTimeMillis()
            val sig = CryptoEngine.signAuth(id, "inbox", ts)
            runCatching { rc.ack(host, AckRequest(id.peerId, ts, sig, listOf(envId))) }
}
