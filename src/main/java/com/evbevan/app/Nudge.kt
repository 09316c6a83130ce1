package com.evbevan.app

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator

/** What a received nudge does: a buzz, and for a critical alert the alarm sound, which plays on silent too. */
object Nudge {
    private var ringing: Ringtone? = null

    fun play(ctx: Context, critical: Boolean) {
        runCatching {
            ctx.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 300, 150, 300), -1))
        }
        if (!critical) return
        stopSound()
        ringing = runCatching {
            RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))?.apply {
                audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
                play()
            }
        }.getOrNull()
    }

    fun stopSound() {
        ringing?.let { runCatching { it.stop() } }
        ringing = null
    }
}
