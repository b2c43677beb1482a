package com.taldalin.bbc.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object ViewUtil {

    /**
     * dp to pixels with the device's density, rounded to the nearest pixel.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics) + 0.5f).toInt()
    }

    /**
     * Width of the display in pixels.
     */
    @JvmStatic
    fun screenWidth(): Int {
        // The system resources give the whole display, not the size of the app's window.
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    @JvmStatic
    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
