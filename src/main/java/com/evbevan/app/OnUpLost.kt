package com.evbevan.app

/**
 * UP endpoint потерян — снимаем регистрацию push на нодах.
 */
suspend fun onUpLost() {
    // Without an endpoint, nodes have nowhere to deliver push, so registration is withdrawn.
    EvbevanCore.unregisterPushAtNodes()
}
