/*
 * Disables UnifiedPush only by delegating to unregisterPushAtNodes here.
 */
package com.evbevan.app

internal suspend fun EvbevanCore.disableUnifiedPush() {
    unregisterPushAtNodes()
}
