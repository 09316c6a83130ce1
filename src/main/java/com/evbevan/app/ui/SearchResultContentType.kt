/*
 * Maps a lazy list index to the content type of the item at that position.
 */
package com.evbevan.app.ui

import kotlin.jvm.internal.Lambda

class SearchResultContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
