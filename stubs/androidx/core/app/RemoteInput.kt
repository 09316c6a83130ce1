package androidx.core.app

/** Stand-in for androidx.core.app.RemoteInput (called members only), handing on to the platform's android.app.RemoteInput. */
class RemoteInput private constructor(internal val platform: android.app.RemoteInput) {
    class Builder(resultKey: String) {
        private val b = android.app.RemoteInput.Builder(resultKey)
        fun setLabel(label: CharSequence?) = apply { b.setLabel(label) }
        fun build() = RemoteInput(b.build())
    }
}
