/*
 * Holds an immutable snapshot of one call's display state: peer, phase, direction, media toggles
 * and an optional end reason.
 */
package com.evbevan.app.call

data class CallUiState(
    val callId: String,
    val peerId: String,
    val peerName: String,
    val phase: CallPhase,
    val incoming: Boolean,
    val video: Boolean = false,
    val micMuted: Boolean = false,
    val cameraOff: Boolean = false,
    val speakerOn: Boolean = false,
    val activeSince: Long = 0L,
    val endReason: String? = null
)
