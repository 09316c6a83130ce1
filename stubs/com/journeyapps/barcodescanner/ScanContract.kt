package com.journeyapps.barcodescanner

import android.content.Context
import android.content.Intent
import androidx.activity.compose.isResultOk
import androidx.activity.result.contract.ActivityResultContract

/**
 * Stand-in for the camera barcode scanner (zxing-android-embedded, an AAR that can't be had
 * here; the camera is a device): the contract starts zxing's SCAN intent with the options asked
 * for, and reads back what the scanner found.
 */
class ScanOptions {
    internal val extras = Intent()

    fun setDesiredBarcodeFormats(vararg formats: String): ScanOptions = apply { extras.putExtra("SCAN_FORMATS", formats.joinToString(",")) }

    fun setPrompt(prompt: String): ScanOptions = apply { extras.putExtra("PROMPT_MESSAGE", prompt) }

    fun setBeepEnabled(on: Boolean): ScanOptions = apply { extras.putExtra("BEEP_ENABLED", on) }

    fun setOrientationLocked(locked: Boolean): ScanOptions = apply { extras.putExtra("SCAN_ORIENTATION_LOCKED", locked) }

    companion object {
        const val QR_CODE = "QR_CODE"
    }
}

/** What a scan found; [contents] is null when it was cancelled. */
class ScanIntentResult(val contents: String?)

class ScanContract : ActivityResultContract<ScanOptions, ScanIntentResult>() {
    /**
     * Fires the implicit SCAN action only; the library's intent names its own embedded capture
     * activity.
     */
    override fun createIntent(context: Context, input: ScanOptions): Intent =
        Intent("com.google.zxing.client.android.SCAN").putExtras(input.extras)

    override fun parseResult(resultCode: Int, intent: Intent?): ScanIntentResult =
        ScanIntentResult(intent?.getStringExtra("SCAN_RESULT")?.takeIf { isResultOk(resultCode) })
}
