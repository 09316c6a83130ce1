package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** Persisted Double-Ratchet session state. */
@Serializable
data class DrSession(
    val sid: String,
    val owner: String = "",
    /** Initial ephemeral value; empty when not set. */
    val initEph: String = "",
    /** Id of the initial prekey; empty when not set. */
    val initPkId: String = "",
    val dhsPriv: String,
    val dhsPub: String,
    val dhr: String = "",
    val rk: String,                 // root key
    val cks: String = "",           // sending chain key
    val ckr: String = "",           // receiving chain key
    val ns: Int = 0,
    val nr: Int = 0,
    val pn: Int = 0,
    val skipped: Map<String, String> = emptyMap()  // skipped message keys
)
