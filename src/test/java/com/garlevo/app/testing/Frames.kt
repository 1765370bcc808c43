package com.garlevo.app.testing

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** An NV21 camera preview frame of [w] x [h]: white, with [text] as a QR code in the middle (blank without). */
fun previewFrame(w: Int, h: Int, text: String?): ByteArray {
    val data = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
    if (text != null) {
        val side = minOf(w, h) * 3 / 4
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        for (y in 0 until side) for (x in 0 until side) if (m[x, y]) data[((h - side) / 2 + y) * w + (w - side) / 2 + x] = 0
    }
    return data
}
