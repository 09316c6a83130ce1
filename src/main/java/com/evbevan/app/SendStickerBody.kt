/*
 * Downloads the picked Klipy asset and sends it through sendFile as image/gif with a thumbnail.
 * Any exception sets lastError to Loc.stickerSendFailed.
 */
package com.evbevan.app

import com.evbevan.app.model.KlipyItem
import com.evbevan.app.net.ApiException

suspend fun EvbevanCore.sendStickerBody(item: KlipyItem, peerId: String, replyTo: String?, isSticker: Boolean) {
    try {
        // Always sent as a GIF.
        val asset = pickKlipyAsset(item) ?: throw ApiException(Loc.stickerSendFailed)
        val bytes = downloadKlipyAsset(asset.url)
        val thumb = klipyThumb(item, bytes)
        // Uses the slug, or the id when the slug is blank, capped at 60 characters before .gif.
        val name = (item.slug.ifBlank { item.id.toString() }).take(60) + ".gif"
        sendFile(peerId, name, "image/gif", bytes, null, thumb, null, replyTo, isSticker, true)
    } catch (_: Exception) { lastError.value = Loc.stickerSendFailed }
}
