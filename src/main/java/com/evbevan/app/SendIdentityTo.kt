package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebLinkCard
import com.evbevan.app.net.ApiException

/**
 * "Use evbevan on another phone": encrypts the snapshot of the state to move, uploads it to the first
 * server that accepts it and sends the other phone a `move_offer` with the code, the URL, the
 * key and the hash of the copy.
 */
suspend fun EvbevanCore.sendIdentityTo(card: WebLinkCard, code: String) {
    // Any throw inside this block, including an upload on every host failing, only ends as
    // moveState "error"; nothing is rethrown to the caller.
    val ok = runCatching {
        // The hold is set before the socket drops and the snapshot is taken; 300_000 ms is 5
        // minutes.
        migrationHoldUntil = System.currentTimeMillis() + 300_000 // holds for 5 minutes
        ws?.disconnect()
        val snapshot = moveSnapshot()
        val plain = json.encodeToString(LocalState.serializer(), snapshot).toByteArray()
        val enc = CryptoEngine.encryptBlob(plain)
        var upUrl: String? = null
        var upHost: String? = null
        // Hosts are tried in order and the first URL returned wins; a host that throws is skipped.
        for (h in hosts()) {
            upUrl = runCatching { rc.uploadFile(h, enc.ciphertext) }.getOrNull()
            if (upUrl != null) { upHost = h; break }
        }
        if (upUrl == null || upHost == null) throw ApiException(Loc.moveFailed)
        val offer = MessagePayload(
            "move_offer",
            code.trim(),
            fileId = upUrl,
            key = enc.keyB64,
            nonce = enc.nonceB64,
            host = upHost,
            fileHash = CryptoEngine.sha256Hex(plain),
        )
        // To the other phone's peerId.
        sendEphemeral(card.peerId, card.x25519Pub, offer)
    }.isSuccess
    moveState.value = if (ok) "waiting" else "error"
}
