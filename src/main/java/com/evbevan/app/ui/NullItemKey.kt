package com.evbevan.app.ui

/** Returns null for every item. */
private object NullItemKey : (Any?) -> Any? {
    /**
     * A null key makes the list fall back to position-based item identity.
     */
    override fun invoke(item: Any?): Any? = null
}
