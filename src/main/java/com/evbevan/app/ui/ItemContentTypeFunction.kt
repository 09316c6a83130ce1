package com.evbevan.app.ui

import com.evbevan.app.model.StoredMessage

/** Maps an item index to the content type of the item at that index. */
internal class ItemContentTypeFunction(
    private val itemKindFor: (StoredMessage) -> Any?,
    private val items: List<StoredMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items given the same kind may share composition slots; an out-of-range index throws.
        return itemKindFor(items[index])
    }
}
