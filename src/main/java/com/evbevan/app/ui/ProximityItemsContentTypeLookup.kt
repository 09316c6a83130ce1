/*
 * Maps a lazy list index to its item's content type via the given function.
 */
package com.evbevan.app.ui

internal class ProximityItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
