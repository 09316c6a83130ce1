/*
 * Maps a list index to the key the given function assigns that message.
 */
package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

internal class SelfNotesItemKey(
    private val key: (StoredMessage) -> Any,
    private val items: List<StoredMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
