/*
 * Encodes a string as a QR code with ZXing and turns the resulting bit matrix into an ARGB bitmap,
 * one pixel per matrix cell. When a logo is given, it is scaled into a square at the centre of a
 * mutable copy of that bitmap.
 */
package com.taldalin.bbc.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeUtil {

    /**
     * 生成二维码图片：黑色模块、白色底，logo 不为空时画在正中（约五分之一宽）。
     * 内容为空或编码失败时返回 null。
     */
    fun createQRImage(content: String?, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        // Empty content or a non-positive size gives null before any encoding is attempted.
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) {
            return null
        }
        return try {
            val hints = HashMap<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // A centred logo covers modules, so the highest error correction is used then.
            hints[EncodeHintType.ERROR_CORRECTION] = if (logo == null) ErrorCorrectionLevel.M else ErrorCorrectionLevel.H
            // The quiet zone around the code is one module wide.
            hints[EncodeHintType.MARGIN] = 1
            // ZXing scales the code up to the requested size, so the matrix can come out larger
            // than asked for when the content needs more modules.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val w = matrix.width
            val h = matrix.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    // Pixels are stored row by row, so cell (x, y) sits at index y * w + x.
                    pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
            if (logo == null) {
                bitmap
            } else {
                // A bitmap made from a pixel array is immutable, and a Canvas needs a mutable one,
                // so the drawing is done on a copy.
                val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                // For example, w = 500 gives size 100 and left 200, so the logo covers 200 to 300
                // on both axes.
                val size = w / 5
                val left = (w - size) / 2
                val top = (h - size) / 2
                // A null source rect draws the whole logo, stretched into the square.
                Canvas(result).drawBitmap(logo, null, Rect(left, top, left + size, top + size), null)
                result
            }
        } catch (e: WriterException) {
            null
        }
    }
}
