/*
 * Imports a state snapshot from another device. It downloads the encrypted file from the offered
 * host or the known hosts, then decrypts and checks it. It acknowledges receipt to the sender,
 * swaps the snapshot in as local state and restarts networking. Any failure along the way sets
 * moveState to "error" instead of "done".
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.net.ApiException
import com.evbevan.app.wallet.WalletEngine

internal suspend fun acceptMoveOffer(
    payload: MessagePayload,
    keyB64: String,
    nonceB64: String,
    fileId: String,
) {
    val ok = runCatching {
        // The payload's host is tried first, and distinct() drops it if it is also a known host.
        val hosts = (listOfNotNull(payload.host) + EvbevanCore.hosts()).distinct()
        var data: ByteArray? = null
        for (host in hosts) {
            data = runCatching { EvbevanCore.rc.downloadFile(host, fileId) }.getOrNull()
            if (data != null) break
        }
        val raw = data ?: throw ApiException(Loc.moveFailed)
        val snapshot = CryptoEngine.decryptBlob(raw, keyB64, nonceB64)
        // A hash mismatch aborts the move only when the payload carries a hash.
        payload.fileHash?.let { if (CryptoEngine.sha256Hex(snapshot) != it) throw ApiException(Loc.moveFailed) }
        val parsed = EvbevanCore.json.decodeFromString(LocalState.serializer(), snapshot.toString(Charsets.UTF_8))
        val identity = parsed.identity ?: throw ApiException(Loc.moveFailed)
        // Confirm to the old device that the snapshot has arrived.
        runCatching {
            EvbevanCore.sendEphemeral(
                identity.peerId, identity.xPub,
                MessagePayload("move_ack"),
            )
        }
        kotlinx.coroutines.delay(1200)
        EvbevanCore.mutate {
            parsed.copy(
                rendezvous = EvbevanCore.normalizedNodes(parsed.rendezvous),
            )
        }
        // seenIds is rebuilt from the imported messages so that they count as already seen.
        synchronized(EvbevanCore.seenIds) {
            EvbevanCore.seenIds.clear()
            EvbevanCore.seenIds.addAll(EvbevanCore.state.messages.map { it.id })
        }
        runCatching { WalletEngine.reset() }
        EvbevanCore.publishState()
        EvbevanCore.startNetworking()
        true
    }.getOrDefault(false)
    EvbevanCore.moveState.value = if (ok) "done" else "error"
}
