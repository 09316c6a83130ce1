/*
 * Serializable ephemeral key pair held as strings, whose ts defaults to zero when omitted.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SrPending(
    val ephPriv: String,
    val ephPub: String,
    val ts: Long = 0L,
)
