/*
 * Lists two content kinds, each paired with a fixed path string.
 */
package com.evbevan.app.model

enum class KlipyCategory(val path: String) {
    GIFS("gifs"),
    STICKERS("stickers"),
}
