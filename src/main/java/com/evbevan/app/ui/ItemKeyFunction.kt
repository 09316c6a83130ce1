package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

/** Maps an item index to the key of the item at that index. */
internal class ItemKeyFunction(
    private val itemKey: (StoredMessage) -> String,
    private val items: List<StoredMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items; out-of-range indexes throw rather than return a key.
        return itemKey(items[index])
    }
}
