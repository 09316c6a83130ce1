package androidx.biometric

import android.app.KeyguardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor

/**
 * Stand-in for androidx.biometric. Fingerprint hardware is a device: this one answers from the
 * platform keyguard, so a device with a secure screen lock can authenticate and one without can't.
 */
class BiometricManager private constructor(private val context: Context) {
    object Authenticators {
        const val BIOMETRIC_WEAK = 0x00ff
        const val DEVICE_CREDENTIAL = 0x8000
    }

    fun canAuthenticate(authenticators: Int): Int =
        if (context.getSystemService(KeyguardManager::class.java)!!.isDeviceSecure) BIOMETRIC_SUCCESS
        else BIOMETRIC_ERROR_NONE_ENROLLED

    companion object {
        const val BIOMETRIC_SUCCESS = 0
        const val BIOMETRIC_ERROR_NONE_ENROLLED = 11
        fun from(context: Context) = BiometricManager(context)
    }
}

/** The prompt succeeds once the keyguard is unlocked, as the user's credential would do it. */
class BiometricPrompt(
    private val activity: FragmentActivity,
    private val executor: Executor,
    private val callback: AuthenticationCallback,
) {
    abstract class AuthenticationCallback {
        open fun onAuthenticationSucceeded(result: AuthenticationResult) {}
    }

    class AuthenticationResult

    class PromptInfo private constructor() {
        class Builder {
            fun setTitle(title: CharSequence) = this
            fun setSubtitle(subtitle: CharSequence) = this
            fun setAllowedAuthenticators(authenticators: Int) = this
            fun build() = PromptInfo()
        }
    }

    fun authenticate(info: PromptInfo) {
        if (!activity.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked) {
            executor.execute { callback.onAuthenticationSucceeded(AuthenticationResult()) }
        }
    }
}
