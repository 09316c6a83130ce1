/*
 * Turns text into a square ARGB bitmap of a QR code, using ZXing's bit matrix with a one-module
 * quiet margin.
 */
package com.evbevan.app.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** QR codes for cards, invites and links, drawn black on white. */
object QrUtil {
    fun encode(text: String, size: Int): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major: pixel i is column i % size, row i / size, so with size 200, i = 201 reads
        // cell (1, 1).
        val px = IntArray(size * size) { i -> if (m[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
    }
}
