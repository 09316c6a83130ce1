package com.evbevan.app.ui

// Default content type for the sheet's list items: always null.
object ChatMediaSheetItemContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
