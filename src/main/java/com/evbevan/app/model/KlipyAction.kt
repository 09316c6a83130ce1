package com.evbevan.app.model

/** The Klipy listing asked for; the path is the request segment. */
enum class KlipyAction(val path: String) {
    TRENDING("trending"),
    SEARCH("search"),
}
