package com.evbevan.app

/**
 * Новый UP endpoint — регистрируем push на нодах.
 */
suspend fun onUpNewEndpoint() {
    // Each new endpoint is registered again so nodes push to the current one.
    EvbevanCore.registerPushAtNodes()
}
