/*
 * Serializable session state: sid, sendCK and recvCK strings, counters starting at zero, and
 * Int-keyed skipped entries.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SrSession(
    val sid: String,
    val sendCK: String,
    val recvCK: String,
    val sendN: Int = 0,
    val recvN: Int = 0,
    val skipped: Map<Int, String> = emptyMap(),
)
