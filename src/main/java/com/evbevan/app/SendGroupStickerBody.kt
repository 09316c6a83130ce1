package com.evbevan.app

import com.evbevan.app.model.KlipyItem
import com.evbevan.app.net.ApiException

// Download the picked Klipy asset, then send it to the group as a GIF attachment.
internal suspend fun EvbevanCore.sendGroupStickerBody(
    item: KlipyItem, groupId: String, replyTo: String?, isSticker: Boolean) {
    try {
        val asset = pickKlipyAsset(item) ?: throw ApiException(Loc.stickerSendFailed)
        val bytes = downloadKlipyAsset(asset.url)
        val thumb = klipyThumb(item, bytes)
        // Uses the slug when it has text, otherwise the numeric id, capped at 60 characters to
        // form the file name.
        val base = item.slug.ifBlank { item.id.toString() }.take(60)
        sendGroupFile(groupId, "$base.gif", "image/gif", bytes, null,
            thumb, null, replyTo, isSticker)
    } catch (e: Exception) {
        lastError.value = Loc.stickerSendFailed
    }
}
