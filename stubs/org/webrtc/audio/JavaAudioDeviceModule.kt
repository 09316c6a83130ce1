/**
 * Stand-in for org.webrtc.audio.JavaAudioDeviceModule (WebRTC Android SDK): the microphone and
 * speaker of a call are a device; the module is built and handed to the factory, and plays and
 * records nothing.
 */
package org.webrtc.audio

import android.content.Context

class JavaAudioDeviceModule private constructor() {
    /**
     * A no-op, unlike the SDK's native release.
     */
    fun release() = Unit

    class Builder internal constructor(private val context: Context) {
        fun createAudioDeviceModule() = JavaAudioDeviceModule()
    }

    companion object {
        @JvmStatic fun builder(context: Context) = Builder(context)
    }
}
