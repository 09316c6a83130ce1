package org.pelrador

/**
 * One callback object is created with this converter and is the one passed on every registration.
 */
internal object FfiConverterTypeProgress : FfiConverterCallbackInterface<Progress>(
    foreignCallback = ForeignCallbackTypeProgress()
) {
    // Registers the foreign callback with the native library
    internal fun register(lib: _UniFFILib) {
        rustCall() { status ->
            lib.ffi_bdk_84_Progress_init_callback(foreignCallback, status)
        }
    }
}
