package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

/** Maps a list index to the content type of the media message at that position. */
internal class ChatMediaContentType(
    private val contentType: (StoredMessage) -> Any?,
    private val items: List<StoredMessage>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; an out-of-range index throws instead of yielding null.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
