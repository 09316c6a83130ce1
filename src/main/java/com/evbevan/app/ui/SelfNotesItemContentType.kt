/*
 * Adapts a per-message content-type function into a lookup by index over a fixed list.
 */
package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

internal class SelfNotesItemContentType(
    private val contentType: (StoredMessage) -> Any?,
    private val items: List<StoredMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
