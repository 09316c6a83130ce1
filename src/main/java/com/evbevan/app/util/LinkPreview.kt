package com.evbevan.app.util

/** Link previews shown under a message. */
object LinkPreview {
    /**
     * The title and image are null when the page gives none; the url is always present.
     */
    data class Preview(val url: String, val title: String?, val image: String?)
}
