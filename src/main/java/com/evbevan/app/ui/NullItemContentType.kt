/*
 * A single shared function that reports null as every item's content type.
 */
package com.evbevan.app.ui

public object NullItemContentType: (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
