package com.evbevan.app.ui

// Maps a list index to the key of the item at that index.
class ChatMediaSheetItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Any?, Any?> {
    /**
     * Accepts any Number; for example, a Long 3 becomes index 3, while null throws.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    fun invoke(index: Int): Any? = key(items[index])
}
