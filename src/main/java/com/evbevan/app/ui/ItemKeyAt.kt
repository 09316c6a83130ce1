/*
 * Adapts a per-item key function into one that takes a list position.
 */
package com.evbevan.app.ui

private fun ItemKeyAt(items: List<Any?>, key: (Any?) -> Any): (Int) -> Any =
    { pos -> key(items[pos]) }
