/**
 * Stand-in for org.webrtc.PeerConnectionFactory and the media pieces CallEngine builds with it
 * (WebRTC Android SDK: codecs, EGL, camera capture and audio device, all renderers or devices):
 * the members the engines call. Tracks keep their enabled flag and their sinks; no frame or
 * sample is ever made. The camera list is the platform's (CameraManager).
 */
package org.webrtc

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.webrtc.audio.JavaAudioDeviceModule

class PeerConnectionFactory private constructor() {
    class InitializationOptions private constructor() {
        class Builder(private val context: Context) {
            fun createInitializationOptions() = InitializationOptions()
        }
        companion object {
            @JvmStatic fun builder(context: Context) = Builder(context)
        }
    }

    class Builder internal constructor() {
        fun setVideoEncoderFactory(f: DefaultVideoEncoderFactory?) = this
        fun setVideoDecoderFactory(f: DefaultVideoDecoderFactory?) = this
        fun setAudioDeviceModule(m: JavaAudioDeviceModule?) = this
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    /**
     * This is never null, unlike the SDK, which gives null when the native connection cannot be
     * made.
     */
    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(config, observer)

    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource?) = VideoTrack(id)
    fun dispose() = Unit

    companion object {
        @JvmStatic fun builder() = Builder()
        /** The native library this stands in for loads here; there is none to load. */
        @JvmStatic fun initialize(options: InitializationOptions) = Unit
    }
}

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)
    val mandatory = ArrayList<KeyValuePair>()
}

/** A track's samples would stop while it is disabled; there are none. */
open class MediaStreamTrack internal constructor(private val id: String, internal val kind: String) {
    /**
     * The flag is dropped and true always comes back, where the SDK hands it to the native track
     * and returns that result.
     */
    fun setEnabled(enabled: Boolean): Boolean = true
    fun dispose() = Unit
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, "audio")

class VideoTrack internal constructor(id: String) : MediaStreamTrack(id, "video") {
    private val sinks = LinkedHashSet<VideoSink>()
    @Synchronized fun addSink(sink: VideoSink) { sinks += sink }
    @Synchronized fun removeSink(sink: VideoSink) { sinks -= sink }
}

/** Frames would go here; none are made. */
interface VideoSink

interface CapturerObserver

class AudioSource internal constructor() { fun dispose() = Unit }

class VideoSource internal constructor() {
    val capturerObserver = object : CapturerObserver {}
    fun dispose() = Unit
}

class MediaStream

/**
 * This is always null, where the SDK returns the track this receiver carries.
 */
class RtpReceiver { fun track(): MediaStreamTrack? = null }

class RtpTransceiver(val receiver: RtpReceiver)

interface EglBase {
    interface Context
    val eglBaseContext: Context
    fun release()

    companion object {
        @JvmStatic fun create(): EglBase = object : EglBase {
            override val eglBaseContext = object : Context {}
            override fun release() = Unit
        }
    }
}

class DefaultVideoEncoderFactory(context: EglBase.Context?, enableIntelVp8Encoder: Boolean, enableH264HighProfile: Boolean)

class DefaultVideoDecoderFactory(context: EglBase.Context?)

class SurfaceTextureHelper private constructor() {
    fun dispose() = Unit
    companion object {
        @JvmStatic fun create(threadName: String, sharedContext: EglBase.Context?) = SurfaceTextureHelper()
    }
}

interface VideoCapturer {
    val isScreencast: Boolean
    fun initialize(helper: SurfaceTextureHelper?, context: Context?, observer: CapturerObserver?)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    fun switchCamera(handler: Any?)
}

class Camera2Enumerator(private val context: Context) {
    private val cm get() = context.getSystemService(CameraManager::class.java)!!

    fun getDeviceNames(): Array<String> = runCatching { cm.cameraIdList }.getOrDefault(emptyArray())

    private fun facing(name: String) = runCatching { cm.getCameraCharacteristics(name).get(CameraCharacteristics.LENS_FACING) }.getOrNull()

    fun isFrontFacing(name: String) = facing(name) == CameraCharacteristics.LENS_FACING_FRONT

    fun isBackFacing(name: String) = facing(name) == CameraCharacteristics.LENS_FACING_BACK

    /** The camera itself is a device: it starts, stops and switches without frames. */
    fun createCapturer(name: String, eventsHandler: Any?): CameraVideoCapturer = object : CameraVideoCapturer {
        override val isScreencast = false
        override fun initialize(helper: SurfaceTextureHelper?, context: Context?, observer: CapturerObserver?) = Unit
        override fun startCapture(width: Int, height: Int, framerate: Int) = Unit
        override fun stopCapture() = Unit
        override fun dispose() = Unit
        override fun switchCamera(handler: Any?) = Unit
    }
}
