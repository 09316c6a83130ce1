package com.evbevan.app.util

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * A biometric gate before a sensitive action. [require] raises the gate (BiometricPrompt); if the device is not
 * ready (no biometrics/PIN set up), it is skipped (always lets through).
 */
object BiometricAuth {

    /** Gets the FragmentActivity from a Context (needed for BiometricPrompt). */
    fun activityFrom(context: Context): FragmentActivity? {
        var c: Context? = context
        // Stops at the first Context that is not a wrapper, such as the application context, and
        // then returns null.
        while (c is ContextWrapper) {
            if (c is FragmentActivity) return c
            c = c.baseContext
        }
        return null
    }

    fun require(activity: FragmentActivity, title: String, subtitle: String, onSuccess: () -> Unit) {
        // DEVICE_CREDENTIAL lets PIN, pattern or password stand in for a biometric.
        val authenticators = BIOMETRIC_WEAK or DEVICE_CREDENTIAL
        // Any status other than success, including no hardware or nothing enrolled, runs the
        // action without a prompt.
        if (BiometricManager.from(activity).canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) {
            onSuccess(); return
        }
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                // Only success runs the action. An error or a cancel leaves it unrun.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            },
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(authenticators)
            .build()
        // If authenticate throws, the exception is dropped and onSuccess is never called.
        runCatching { prompt.authenticate(info) }
    }
}
