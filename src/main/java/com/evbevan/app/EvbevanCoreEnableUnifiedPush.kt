/*
 * Enables UnifiedPush only by delegating to registerPushAtNodes here.
 */
package com.evbevan.app

internal suspend fun EvbevanCore.enableUnifiedPush() {
    registerPushAtNodes()
}
