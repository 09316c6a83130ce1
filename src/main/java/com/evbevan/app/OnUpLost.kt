package com.evbevan.app

/**
 * UP endpoint lost: withdraw the push registration at the nodes.
 */
suspend fun onUpLost() {
    // Without an endpoint, nodes have nowhere to deliver push, so registration is withdrawn.
    EvbevanCore.unregisterPushAtNodes()
}
