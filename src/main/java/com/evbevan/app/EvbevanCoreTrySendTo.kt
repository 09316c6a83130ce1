/*
 * Returns true only when rc.send with h and env throws nothing.
 */
package com.evbevan.app

import com.evbevan.app.model.Envelope

internal suspend  fun trySendTo(h: String, env: Envelope): Boolean =
        runCatching { EvbevanCore.rc.send(h, env) }.isSuccess
