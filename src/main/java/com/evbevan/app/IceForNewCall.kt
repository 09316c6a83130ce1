package com.evbevan.app

import org.webrtc.PeerConnection

// ICE-server list used for every new call.
suspend fun EvbevanCore.iceForNewCall(): List<PeerConnection.IceServer> =
    EvbevanCore.gatherIceServers()
