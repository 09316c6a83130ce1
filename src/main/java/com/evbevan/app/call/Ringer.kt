/*
 * Ringer keeps at most one ringback tone, one ringtone and one vibrator in shared singleton
 * fields. The caller side uses startRingback, and the callee side uses startIncoming. Each start
 * first tears down what is already held, so repeated calls replace the sound rather than stacking
 * it. stop releases everything.
 */
package com.evbevan.app.call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.evbevan.app.Nudge

object Ringer {
    private var tone: ToneGenerator? = null
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    // Outgoing: ringback tone, played locally on the caller while the other side rings.
    fun startRingback() {
        stopRingback()
        // Plays on the voice-call stream at volume 65 on ToneGenerator's 0–100 scale, and the tone
        // keeps sounding until stopRingback.
        runCatching { ToneGenerator(AudioManager.STREAM_VOICE_CALL, 65).also { tone = it }.startTone(ToneGenerator.TONE_SUP_RINGTONE) }
    }
    private fun stopRingback() { runCatching { tone?.stopTone() }; runCatching { tone?.release() }; tone = null }

    // Incoming: play the phone's default ringtone and vibrate until stopped.
    fun startIncoming(context: Context) {
        // Stopping first drops any earlier ringtone and vibration, so a second incoming call
        // cannot leave an older one playing with no reference.
        stop(context)
        runCatching { Nudge.stopSound() } // stop any nudge sound so it doesn't overlap the ringtone
        runCatching {
            // When no ringtone is set, the actual default URI is null, and the system default URI
            // is used instead.
            val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(context, uri)?.also {
                it.audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                it.play()
            }
        }
        runCatching {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Only silent mode skips vibration, so vibrate mode and normal mode both vibrate.
            if (am.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // repeating: vibrate 800 ms, pause 1000 ms, loop from index 0
                val pattern = longArrayOf(0, 800, 1000)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
                else @Suppress("DEPRECATION") vibrator?.vibrate(pattern, 0)
            }
        }
    }

    fun stop(context: Context) {
        // Each release runs in its own runCatching, so one throwing does not stop the rest; fields
        // are nulled either way.
        runCatching { ringtone?.stop() }; ringtone = null
        runCatching { vibrator?.cancel() }; vibrator = null
        stopRingback()
    }
}
