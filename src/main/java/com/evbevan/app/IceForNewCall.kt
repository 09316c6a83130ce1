package com.evbevan.app

import org.webrtc.PeerConnection

// ICE-server list used for every new call: the cached one; without it a call that may only use
// relays waits for fresh ones, while a direct call starts at once and gets them later.
suspend fun EvbevanCore.iceForNewCall(turnOnly: Boolean = false): List<PeerConnection.IceServer> =
    iceCache ?: if (turnOnly) EvbevanCore.gatherIceServers() else emptyList()
