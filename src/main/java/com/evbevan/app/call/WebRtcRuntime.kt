package com.evbevan.app.call

import android.content.Context
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory

/** Process-wide WebRTC: the library is initialized once, and every engine shares one EGL context. */
object WebRtcRuntime {
    @Volatile private var initialized = false
    private var egl: EglBase? = null

    /** Initializes ahead of the first call, so answering does not wait for it. */
    fun preload(context: Context) = ensureInitialized(context)

    @Synchronized
    fun ensureInitialized(context: Context) {
        if (initialized) return
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context.applicationContext).createInitializationOptions())
        initialized = true
    }

    @Synchronized
    fun sharedEgl(): EglBase = egl ?: EglBase.create().also { egl = it }
}
