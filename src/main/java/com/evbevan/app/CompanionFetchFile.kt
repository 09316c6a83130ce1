/*
 * Tries the message's own host first, then each other known host once, and returns the first blob
 * that downloads and decrypts; otherwise null.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.WebMsg
import com.evbevan.app.net.RendezvousClient

import java.util.concurrent.CancellationException

/** Downloads a file's blob and decrypts it with the message's key and nonce. */
suspend fun companionFetchFile(m: WebMsg): ByteArray? {
    val fid = m.fileId ?: return null
    val key = m.fileKey ?: return null
    val nonce = m.fileNonce ?: return null
    for (host in (listOfNotNull(m.fileHost) + EvbevanCore.hosts()).distinct()) {
        // Cancellation is rethrown so the coroutine stops; other download errors skip to the next
        // host.
        val blob = try { EvbevanCore.rc.downloadFile(host, fid) } catch (e: CancellationException) { throw e } catch (_: Exception) { null } ?: continue
        val plain = runCatching { CryptoEngine.decryptBlob(blob, key, nonce) }.getOrNull()
        if (plain != null) return plain
    }
    return null
}
