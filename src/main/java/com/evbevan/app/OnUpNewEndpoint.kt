package com.evbevan.app

/**
 * New UP endpoint: register push at the nodes.
 */
suspend fun onUpNewEndpoint() {
    // Each new endpoint is registered again so nodes push to the current one.
    EvbevanCore.registerPushAtNodes()
}
