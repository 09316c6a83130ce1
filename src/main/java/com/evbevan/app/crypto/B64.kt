package com.evbevan.app.crypto

import java.util.Base64

/** Base64 as the protocol writes it: standard with padding, and unpadded base64url for ids. */
object B64 {
    fun enc(b: ByteArray): String = Base64.getEncoder().encodeToString(b)
    fun dec(s: String): ByteArray = Base64.getDecoder().decode(s)
    fun encUrlNoPad(b: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
}
