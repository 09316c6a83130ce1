/*
 * Adapts an item-to-key function into one taking a list index, looking up items[arg] first.
 */
package com.evbevan.app.ui

@Suppress("UNCHECKED_CAST")
public class ItemKeyAdapter(private val key: Function1<Any?, Any>, private val items: List<Any?>):
    Function1<Int, Any?> {
    override fun invoke(arg: Int): Any {
        return key(items[arg])
    }
}
