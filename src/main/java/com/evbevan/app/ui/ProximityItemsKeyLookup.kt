/*
 * Maps a lazy list index to the key derived from that item.
 */
package com.evbevan.app.ui

internal class ProximityItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
