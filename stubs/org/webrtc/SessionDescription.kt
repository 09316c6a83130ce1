/**
 * Stand-in for org.webrtc.SessionDescription, SdpObserver and IceCandidate (WebRTC Android SDK):
 * the SDP text and candidate lines that [PeerConnection]'s stand-in writes, and the callbacks it
 * answers with.
 */
package org.webrtc

class SessionDescription(val type: Type, val description: String) {
    /**
     * The SDK also has PRANSWER and ROLLBACK.
     */
    enum class Type { OFFER, ANSWER }
}

interface SdpObserver {
    fun onCreateSuccess(desc: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String?)
    fun onSetFailure(error: String?)
}

class IceCandidate(val sdpMid: String?, val sdpMLineIndex: Int, val sdp: String)
