/*
 * Adapts a per-item content-type function into one that takes a list position.
 */
package com.evbevan.app.ui

private fun ItemContentTypeAt(items: List<Any?>, contentType: (Any?) -> Any?): (Int) -> Any? =
    { pos -> contentType(items[pos]) }
