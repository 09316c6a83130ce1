/*
 * Serializable pairing of an alias with an address; both fields are required when decoding.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class BtcContact(
    val alias: String,
    val address: String
)
