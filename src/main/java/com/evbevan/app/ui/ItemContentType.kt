/*
 * Turns an item-based content-type function into an index-based lookup over items.
 */
package com.evbevan.app.ui

private class ItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
