package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.CompanionPrimary
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.WebVoiceData
import kotlinx.coroutines.delay

/** Voice or file: encrypts the blob locally, uploads it to a relay and asks the linked
 * device to send the message to the peer. */
internal suspend fun EvbevanCore.sendCompanionMedia(
    bytes: ByteArray, primary: CompanionPrimary, isVoice: Boolean,
    conv: String,
    fileName: String?, mime: String, durMs: Long?,
    tmp: String, kind: String, thumb: String?,
) {
    // Any failure in encryption, upload or the ephemeral send lands in the catch, which removes
    // the pending message and returns before the 90 s wait starts.
    try {
        // The key and nonce travel inside the payload, so the relay only ever receives ciphertext.
        val blob = CryptoEngine.encryptBlob(bytes)
        val (cid, relay) = uploadWithFailover(blob.ciphertext)
        val payload = MessagePayload(
            type = if (isVoice) "dev_send_voice" else "dev_send_file",
            webData = json.encodeToString(
                WebVoiceData(
                    conv = conv,
                    host = relay,
                    key = blob.keyB64,
                    nonce = blob.nonceB64,
                    fileId = cid,
                    name = fileName,
                    mime = mime,
                    size = bytes.size.toLong(),
                    durMs = durMs,
                    tmp = tmp,
                    kind = if (isVoice) null else kind,
                    thumb = thumb,
                ),
            ),
        )
        // A false result from sendEphemeral becomes an exception through check, so it takes the
        // same cleanup path as a thrown error.
        check(sendEphemeral(primary.peerId, primary.x25519Pub, payload))
    } catch (_: Throwable) {
        // tmp is the local id of the pending message: it is removed when the send fails.
        mutate { state.copy(companionMsgs = state.companionMsgs.filterNot { m -> m.id == tmp }) }
        lastError.value = Loc.errorSendingFile
        return
    }
    // If the local message is still pending after 90 s, it is removed and the error is reported.
    delay(90_000)
    // The message is still pending only if nothing removed the entry with id tmp during the wait;
    // otherwise nothing happens.
    if (state.companionMsgs.any { it.id == tmp }) {
        mutate { state.copy(companionMsgs = state.companionMsgs.filterNot { m -> m.id == tmp }) }
        lastError.value = Loc.errorSendingFile
    }
}
