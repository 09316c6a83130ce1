package com.evbevan.app.media

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Records a voice note from the microphone into an AAC .m4a file in the cache dir. */
class VoiceRecorder(private val ctx: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L

    /** False when the microphone can't be opened; nothing is left behind then. */
    fun start(): Boolean {
        cancel()
        val f = File(ctx.cacheDir, "media-voice.m4a")
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(ctx) else @Suppress("DEPRECATION") MediaRecorder()
        return runCatching {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioEncodingBitRate(32_000)
            r.setAudioSamplingRate(22_050)
            r.setOutputFile(f.path)
            r.prepare()
            r.start()
            recorder = r; file = f; startedAt = System.currentTimeMillis()
            true
        }.getOrElse { r.release(); f.delete(); false }
    }

    /** The recorded file and its length in ms; null when nothing was recording. */
    fun stop(): Pair<File, Long>? {
        val r = recorder ?: return null
        val f = file ?: return null
        recorder = null; file = null
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        return if (ok) f to System.currentTimeMillis() - startedAt else { f.delete(); null }
    }

    /** Stops and throws the recording away. */
    fun cancel() {
        recorder?.let { r -> runCatching { r.stop() }; r.release() }
        recorder = null
        file?.delete()
        file = null
    }
}
