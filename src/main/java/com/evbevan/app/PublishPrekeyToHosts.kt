/*
 * Publishes the prekey bundle to each host in turn, so one host's failure doesn't stop the rest.
 */
package com.evbevan.app

import com.evbevan.app.model.PrekeyBundle

internal suspend fun publishPrekeyToHosts(bundle: PrekeyBundle) {
    EvbevanCore.hosts().forEach { runCatching { EvbevanCore.rc.publishPrekey(it, bundle) } }
}
