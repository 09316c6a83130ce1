/*
 * Adapts an item-to-content-type function into one taking a list index, looking up items[arg]
 * first.
 */
package com.evbevan.app.ui

@Suppress("UNCHECKED_CAST")
public class ItemContentTypeAdapter(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>):
    Function1<Int, Any?> {
    override fun invoke(arg: Int): Any? {
        return contentType(items[arg])
    }
}
